/*
 * Pairs a song name with a MetronomeScheme and a mutable list of Beat values for its bar.
 */
package pl.weldevo.metronomes.song

import androidx.annotation.Keep
import pl.weldevo.metronomes.beat.Beat
import pl.weldevo.metronomes.metronome.MetronomeScheme

@Keep
data class MetronomeSong(
        var name: String,
        var metronomeScheme: MetronomeScheme,
        var metronomeBar: MutableList<Beat>)
