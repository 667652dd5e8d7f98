/*
 * Empty class: it declares no fields, constructors or methods.
 */
package com.teltevan.pfapi.utilites;

public class TCSReachabililty {
}
