/*
 * Stand-in for the maker's library constants (pl.weldevo.netigenapi): this is the Play build,
 * not the Samsung store build.
 */
package pl.weldevo.netigenapi;

public class Const {

    public static boolean isSamsung() {
        return false;
    }
}
