/*
 * Renders the metronome's bottom control panel and passes user input to a shared
 * MetronomeViewModel. Taps on tap-tempo and play/stop, and seek-bar moves, become view-model
 * calls. The fragment observes the view model's playing flag, volume, elapsed seconds and beat
 * events and writes them back into the views. The binding exists only between onCreateView and
 * onDestroyView, so all wiring happens in onViewCreated and every observer is tied to
 * viewLifecycleOwner. The settings button swaps SettingsFragment into the parent's placeholder
 * with a back-stack entry.
 */
package pl.weldevo.metronomes.metronome

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.lifecycle.map
import com.weldevo.metronomedemo.R
import base.BaseFragment
import utils.observeChanges
import utils.onProgressChanged
import utils.start
import utils.toLiveData
import org.koin.androidx.viewmodel.ext.android.viewModel
import databinding.FragmentBottomBinding
import viewmodel.MetronomeViewModel
import settings.SettingsFragment

@Keep
class BottomFragment : BaseFragment() {

    private var _binding: FragmentBottomBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, which is why observers use
     * viewLifecycleOwner rather than the fragment itself.
     */
    private val binding get() = _binding!!

    private val viewModel by viewModel<MetronomeViewModel>()

    private fun initTapTempoButton() {
        binding.tapTempoImageView.drawable.start()
        binding.tapTempoButton.setOnClickListener {
            viewModel.tapTempo()
        }
    }

    private fun initPlayStopButton() {
        binding.playStopButton.setOnClickListener {
            viewModel.togglePlay()
        }
        // Only the isPlaying flag of each MetronomeState reaches the views, so a change that
        // touches only metronomeScheme maps to the same Boolean.
        viewModel.metronomeState.toLiveData().map { it.isPlaying }
            .observeChanges(viewLifecycleOwner, ::updatePlayStopView)
    }

    private fun initVolumeSeekBar() {
        viewModel.volume.observeChanges(viewLifecycleOwner, ::updateVolume)
        binding.volumeSeekBar.onProgressChanged { i ->
            viewModel.setVolume(i.toFloat() / binding.volumeSeekBar.max)
        }
    }

    /**
     * Hours are dropped: 3725 seconds gives s = 5 and m = 62 % 60 = 2, so "02:05".
     */
    private fun convertSecondsToMmSs(seconds: Long): String {
        val s = seconds % 60
        val m = seconds / 60 % 60
        return String.format("%02d:%02d", m, s)
    }

    private fun updateVolume(volume: Float) {
        binding.volumeSeekBar.progress = (volume * binding.volumeSeekBar.max).toInt()
    }

    @SuppressLint("SetTextI18n")
    private fun updateCounter(counter: String) {
        binding.counterText.text = "${resources.getString(R.string.counter)}\n$counter"
    }

    @SuppressLint("SetTextI18n")
    private fun updateTimer(timeInSeconds: Long) {
        binding.timerText.text =
            "${resources.getString(R.string.timer)}\n${convertSecondsToMmSs(timeInSeconds)}"
    }

    private fun updatePlayStopView(isPlaying: Boolean) {
        if (isPlaying) {
            binding.playStopImageView.setImageResource(R.drawable.anim_btn_play_to_stop)
            binding.playStopButton.setBackgroundResource(R.drawable.btn_yellow_bg)
            binding.playStopLabel.setText(R.string.stop)
        } else {
            binding.playStopImageView.setImageResource(R.drawable.anim_btn_stop_to_play)
            binding.playStopButton.setBackgroundResource(R.drawable.btn_gray_bg)
            binding.playStopLabel.setText(R.string.start)
        }
        // Starts whichever transition drawable was just set, so the icon animates toward the new
        // state.
        binding.playStopImageView.drawable.start()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentBottomBinding.inflate(
            inflater, container,
            false
        )
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Drops the reference so the destroyed view hierarchy is not retained by the fragment.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        initTapTempoButton()
        initPlayStopButton()
        initVolumeSeekBar()
        viewModel.timer.observeChanges(viewLifecycleOwner, ::updateTimer)
        // Each beat event is shown as "bar.beat", e.g. bar 3 beat 2 gives "3.2".
        viewModel.beatEvents.toLiveData()
           .map { "${it.barCount}.${it.beatCount}" }
           .observeChanges(viewLifecycleOwner, ::updateCounter)
        binding.settingsButton.setOnClickListener {
            // When canCommitFragments is false, no transaction is started and the tap has no
            // effect.
            if (canCommitFragments) {
                parentFragmentManager.beginTransaction()
                    .replace(R.id.fragmentPlaceholder, SettingsFragment())
                    .addToBackStack(null)
                   .commit()
            }
        }
   }
}
