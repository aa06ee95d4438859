// Stand-in for Fragmentation's Fragmentation settings (not served): the app installs them once at
// start. The stack view (a floating view listing the fragment stack) is a debug aid, shown only in
// debug mode, which the app leaves off; so nothing is shown.
package me.yokeyword.fragmentation;

public class Fragmentation {
    private static volatile Fragmentation instance;
    private final int stackViewMode;
    private final boolean debug;

    private Fragmentation(FragmentationBuilder builder) {
        stackViewMode = builder.stackViewMode;
        debug = builder.debug;
    }

    public static FragmentationBuilder builder() {
        return new FragmentationBuilder();
    }

    public static class FragmentationBuilder {
        private int stackViewMode;
        private boolean debug;

        public FragmentationBuilder stackViewMode(int mode) {
            stackViewMode = mode;
            return this;
        }

        public FragmentationBuilder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Fragmentation install() {
            instance = new Fragmentation(this);
            return instance;
        }
    }
}
