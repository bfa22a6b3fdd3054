package pl.weldevo.metronomes.metronome

import androidx.annotation.Keep
import utils.checkInRange

@Keep
data class TempoScheme(

    /**
     * [tempo] is the tempo of the metronome inside of range 1 to 1200
     * in beats per minute.
     */
    val tempo: Int = 60,

    /**
     * [clicksPerBeat] corresponds to the number of clicks that should
     * be played within a single beat. It must be in the range 1 to 16.
     */
    val clicksPerBeat: Int = 1

) {
    /**
     * Construction is rejected when a value is out of range; the defaults of 60 and 1 pass.
     */
    init {
        checkInRange(tempo, 1..1200, "tempo")
        checkInRange(clicksPerBeat, 1..16, "clicksPerBeat")
    }

}
