package pl.weldevo.metronomes.metronome

import androidx.annotation.Keep
import music.NoteValues
import utils.checkIn
import utils.checkInRange

@Keep
data class TimeSignature(
    /**
     * [beatsPerMeasure] is the numerator of the time signature, i.e. the
     * number of beats in each measure. It must be in the range 1 to 21.
     */
    val beatsPerMeasure: Int = 2,

    /**
     * [beatNoteValue] is the denominator of the time signature, i.e. the
     * type of note that each beat corresponds to. It must be one of
     * [NoteValues.all].
     */
    val beatNoteValue: Int = 4
) {
    /**
     * Rejects a numerator outside 1..21 or a denominator not in NoteValues.all(); the default is 2
     * over 4.
     */
    init {
        checkInRange(beatsPerMeasure, 1..21, "beatsPerMeasure")
        checkIn(beatNoteValue, NoteValues.all(), "beatNoteValue")
    }

}
