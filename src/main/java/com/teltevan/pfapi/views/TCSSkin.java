package com.teltevan.pfapi.views;

/**
 * The skin handed to customizeViews. Callers only pass it along, so it has no members.
 */
public class TCSSkin {
}
