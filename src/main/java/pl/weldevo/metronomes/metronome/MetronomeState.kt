/*
 * Pairs the play flag with the active MetronomeScheme; BottomFragment reads isPlaying.
 */
package pl.weldevo.metronomes.metronome

import androidx.annotation.Keep

@Keep
data class MetronomeState(val isPlaying: Boolean, val metronomeScheme: MetronomeScheme)
