package com.emilsjolander.components.stickylistheaders;

/**
 * Stand-in for the 1.x StickyListHeaders adapter interface: the same-named 2.7.0 interface under
 * its old package name.
 */
public interface StickyListHeadersAdapter extends se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
}
