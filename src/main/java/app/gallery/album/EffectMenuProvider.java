/*
 * Supplies fixed menu definitions for an editing screen. Each getter builds a list of MenuEntry
 * values, each pairing an integer id with a drawable and a string resource, in the order they are
 * added. Swiping is off. Several id, icon and label triples recur across menus, so editing one
 * pair may need the same edit in other lists.
 */
package app.gallery.album;

import app.res.DrawableRes;
import app.res.StringIds2;

import java.util.ArrayList;
import java.util.List;

import app.provider.MenuEntry;
import app.menu.MenuProvider;

public class EffectMenuProvider extends MenuProvider {
    @Override
    public boolean isSwipeEnabled() {
        // Returned unconditionally, so swipe is off for every menu this provider serves.
        return false;
    }

    @Override
    public List<MenuEntry> getMainMenuItems() {
        // A new list is built on every call, so a caller that adds or removes entries changes only
        // its own copy.
        List<MenuEntry> items = new ArrayList<>();
         // Ids are not list positions: here they run 1, 2, 101, 8, 15. Id 1 also carries a
         // different icon and label in the filter menu, so ids are unique only within one list.
         items.add(new MenuEntry(1, DrawableRes.a7, StringIds2.g8));
        items.add(new MenuEntry(2, DrawableRes.F7, StringIds2.P9));
        // Id 101 with V6 and T7 is the one entry shared by the main, filter, tool, edit and share
        // menus.
        items.add(new MenuEntry(101, DrawableRes.V6, StringIds2.T7));
        items.add(new MenuEntry(8, DrawableRes.r7, StringIds2.Z8));
        items.add(new MenuEntry(15, DrawableRes.q7, StringIds2.mc));


        return items;
    }

    @Override
    public List<MenuEntry> getFilterMenuItems() {
        List<MenuEntry> items = new ArrayList<>();
         items.add(new MenuEntry(0, DrawableRes.z7, StringIds2.n9));
        items.add(new MenuEntry(1, DrawableRes.n7, StringIds2.R8));
        items.add(new MenuEntry(101, DrawableRes.V6, StringIds2.T7));
        items.add(new MenuEntry(7, DrawableRes.F7, StringIds2.P9));
        return items;
    }

    @Override
    public List<MenuEntry> getToolMenuItems() {
        List<MenuEntry> items = new ArrayList<>();
        items.add(new MenuEntry(0, DrawableRes.x7, StringIds2.k9));
        items.add(new MenuEntry(1, DrawableRes.Z6, StringIds2.a8));
        // Ids 100 to 102 sit between ids 1 and 2, both here and in the edit menu, with the same
        // icons and labels in both.
        items.add(new MenuEntry(100, DrawableRes.e7, StringIds2.A8));
        items.add(new MenuEntry(101, DrawableRes.V6, StringIds2.T7));
        items.add(new MenuEntry(102, DrawableRes.k7, StringIds2.F8));
        items.add(new MenuEntry(2, DrawableRes.r7, StringIds2.Z8));
        items.add(new MenuEntry(3, DrawableRes.a7, StringIds2.g8));
        items.add(new MenuEntry(4, DrawableRes.B7, StringIds2.r9));
        items.add(new MenuEntry(5, DrawableRes.G7, StringIds2.T9));
        items.add(new MenuEntry(6, DrawableRes.l7, StringIds2.L8));
        items.add(new MenuEntry(7, DrawableRes.A7, StringIds2.o9));

        return items;
    }

    @Override
    public List<MenuEntry> getEditMenuItems() {
        List<MenuEntry> items = new ArrayList<>();
        items.add(new MenuEntry(0, DrawableRes.D7, StringIds2.M9));
        items.add(new MenuEntry(1, DrawableRes.B7, StringIds2.r9));
        items.add(new MenuEntry(100, DrawableRes.e7, StringIds2.A8));
        items.add(new MenuEntry(101, DrawableRes.V6, StringIds2.T7));
        items.add(new MenuEntry(102, DrawableRes.k7, StringIds2.F8));
        items.add(new MenuEntry(2, DrawableRes.r7, StringIds2.Z8));
        items.add(new MenuEntry(3, DrawableRes.G7, StringIds2.T9));
        items.add(new MenuEntry(4, DrawableRes.l7, StringIds2.L8));
        items.add(new MenuEntry(5, DrawableRes.t7, StringIds2.S8));
        items.add(new MenuEntry(6, DrawableRes.u7, StringIds2.q9));
        items.add(new MenuEntry(7, DrawableRes.v7, StringIds2.S9));
        items.add(new MenuEntry(8, DrawableRes.s7, StringIds2.r8));
        items.add(new MenuEntry(9, DrawableRes.a7, StringIds2.g8));
        items.add(new MenuEntry(10, DrawableRes.A7, StringIds2.o9));
        items.add(new MenuEntry(11, DrawableRes.c7, StringIds2.p8));
        return items;
    }

    @Override
    public List<MenuEntry> getShareMenuItems() {
        List<MenuEntry> items = new ArrayList<>();
        items.add(new MenuEntry(0, DrawableRes.z7, StringIds2.n9));
        items.add(new MenuEntry(1, DrawableRes.n7, StringIds2.R8));
        items.add(new MenuEntry(101, DrawableRes.V6, StringIds2.T7));
        items.add(new MenuEntry(3, DrawableRes.Z6, StringIds2.a8));
        items.add(new MenuEntry(7, DrawableRes.F7, StringIds2.P9));
        return items;
    }

    @Override
    public List<MenuEntry> getBottomMenuItems() {
        List<MenuEntry> items = new ArrayList<>();
        // The bottom menu passes 0 where other menus pass a drawable. It reuses the labels A8, T7
        // and F8 that ids 100, 101 and 102 carry in the tool and edit menus, but numbers them 0 to
        // 2.
        items.add(new MenuEntry(0, 0, StringIds2.A8));
        items.add(new MenuEntry(1, 0, StringIds2.T7));
        items.add(new MenuEntry(2, 0, StringIds2.F8));
        return items;
    }
}
