/*
 * Supplies sound samples by copying a raw Android resource fully into a byte array, with one
 * resource id per sound type and the resource read again on every request.
 */
package pl.weldevo.metronomes.sound

import android.content.Context
import androidx.annotation.Keep
import java.io.ByteArrayOutputStream
import soundtype.SoundType

@Keep
class RawSoundPack(
    val context: Context,
    private val sounds: Map<SoundType, Int>
) : SoundPack {

    init {
        // Every SoundType must have an id, so getValue below finds one.
        require(sounds.keys == SoundType.values().toSet())
    }

    private fun loadSound(id: Int): ByteArray =
        context.resources.openRawResource(id).use { input ->
            ByteArrayOutputStream().use { output ->
                input.copyTo(output)
                output.toByteArray()
            }
        }

    override fun getSoundSamples(soundType: SoundType): ByteArray =
        loadSound(sounds.getValue(soundType))
}
