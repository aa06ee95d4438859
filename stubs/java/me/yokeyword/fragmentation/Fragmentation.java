// Stand-in for Fragmentation's Fragmentation settings (not served): the app installs them once at
// start. The stack view (a floating view listing the fragment stack) is a debug aid, shown only in
// debug mode, which the app leaves off; so nothing is shown and the settings are not kept.
package me.yokeyword.fragmentation;

/**
 * Each install returns a new object; Fragmentation's install sets the one instance that
 * getDefault() returns.
 */
public class Fragmentation {

    public static FragmentationBuilder builder() {
        return new FragmentationBuilder();
    }

    public static class FragmentationBuilder {

        public FragmentationBuilder stackViewMode(int mode) {
            return this;
        }

        public FragmentationBuilder debug(boolean debug) {
            return this;
        }

        public Fragmentation install() {
            return new Fragmentation();
        }
    }
}
