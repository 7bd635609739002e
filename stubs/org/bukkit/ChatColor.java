// Stand-in for the Bukkit/Paper server API.
package org.bukkit;

public enum ChatColor {
    DARK_PURPLE('5'), GOLD('6'), GRAY('7'), GREEN('a'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'), BOLD('l');

    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00a7" + code; }

    /**
     * Strips § with any following character; Bukkit strips only valid codes.
     */
    public static String stripColor(String text) { return text.replaceAll("\u00a7.", ""); }
}
