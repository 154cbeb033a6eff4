package unnamed

/**
 * One colour theme of the palette: the colour the tabs, switches, arcs, bars and menu take.
 */
class ColorTheme(var accentColor: Int)
