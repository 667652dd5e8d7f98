package com.teltevan.pfapi;

/**
 * An action of the app, handed to TCSAppActionDelegate and MenuItemClickListener. Callers only pass
 * it along, so it has no members.
 */
public class TCSAppAction {
}
