package pl.weldevo.metronomes.settings

import androidx.annotation.Keep

@Keep
data class Settings(
        var vibrationsEnabled: Boolean = false,
        var flashEnabled: Boolean = false,
        var keepScreenOn: Boolean = false,
        var ignoreAudioFocus: Boolean = false,
        var volume: Float = 1.0f,
        var maxTempo: Int = 300,
        var currentSoundPackName: String = "Classic") {
    // Stored id is kept by the setter, but the getter always reports 0
    var id: Int = 0
        get() = 0
}
