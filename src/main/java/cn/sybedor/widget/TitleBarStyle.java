package cn.sybedor.widget;

/**
 * How a screen's title bar looks: Back has the back (home) button before the title, Logo the logo,
 * Empty only the title, UserDefin the back button and a view the screen sets with
 * ActionBar.setCustomView.
 */
public enum TitleBarStyle {
	Back, Empty, Logo, UserDefin
}
