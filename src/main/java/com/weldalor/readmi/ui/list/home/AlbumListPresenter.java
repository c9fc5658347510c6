/*
 * Declares a TabBarPage subclass that adds no members.
 */
package com.weldalor.readmi.ui.list.home;

import com.weldalor.readmi.host.tab.TabBarPage;

public final class AlbumListPresenter extends TabBarPage {

}
