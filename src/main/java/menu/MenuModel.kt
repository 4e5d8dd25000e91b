package menu

/** The menu an action menu view shows. */
typealias MenuModel = androidx.appcompat.view.menu.MenuBuilder
