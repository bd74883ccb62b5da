package com.zenbedor.ui.fragment;

/**
 * A library page that can reload its list.
 */
public interface ILibRefresh {
    void doLibRefresh();
}
