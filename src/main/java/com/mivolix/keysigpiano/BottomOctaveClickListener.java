package com.mivolix.keysigpiano;

/**
 * A tap on the bottom octave label lowers the range, as the octave down button does.
 */
class BottomOctaveClickListener extends OctaveDownClickListener {
    BottomOctaveClickListener(PianoFragment fragment) {
        super(fragment);
    }
}
