package com.mivolix.keysigpiano;

/**
 * A tap on the top octave label raises the range, as the octave up button does.
 */
class TopOctaveClickListener extends OctaveUpClickListener {
    TopOctaveClickListener(PianoFragment fragment) {
        super(fragment);
    }
}
