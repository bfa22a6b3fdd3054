/*
 * Displays a metronome's tempo controls and beat bar and keeps them in sync with the shared
 * MetronomeViewModel. The tempo buttons, seek bar and picker all send changes to adjustTempo or
 * safeSetTempo. The view model's state then flows back through observeTempo, which resizes the
 * seek bar and picker to the current maximum tempo before showing the value. The view binding
 * exists only between onCreateView and onDestroyView, so any code that touches it must run within
 * that window.
 */
package pl.weldevo.metronomes.metronome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import com.weldevo.metronomedemo.R
import base.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import utils.asLiveData
import utils.combine
import utils.observeWith
import utils.setOnProgressChanged
import databinding.FragmentMiddleBinding
import viewmodel.MetronomeViewModel

@Keep
class MiddleFragment : BaseFragment() {

    private val viewModel: MetronomeViewModel by viewModel()

    private var _binding: FragmentMiddleBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because the backing field is null
     * then.
     */
    private val binding get() = _binding!!

    private fun initMetronomeBarView() {
        viewModel.bars().asLiveData().observe(viewLifecycleOwner) {
            binding.metronomeBarView.setMetronomeBar(it)
        }

        viewModel.lastBeat().asLiveData().observeWith(viewLifecycleOwner) {
            binding.metronomeBarView.setLastBeatEvent(it)
        }

        // Only the playing flag is taken from the full state for the bar view.
        viewModel.state().asLiveData().map { it.isPlaying }.observeWith(viewLifecycleOwner) {
            binding.metronomeBarView.setPlaying(it)
        }

        // Taps on a beat in the bar view go straight to changeBeat.
        binding.metronomeBarView.setBeatClickListener(viewModel::changeBeat)
    }

    private fun initTempoButtons() {
        binding.decreaseTempoByOneButton.setOnClickListener {
            viewModel.adjustTempo(-1)
        }
        binding.decreaseTempoByFiveButton.setOnClickListener {
            viewModel.adjustTempo(-5)
        }
        binding.increaseTempoByOneButton.setOnClickListener {
            viewModel.adjustTempo(1)
        }
        binding.increaseTempoByFiveButton.setOnClickListener {
            viewModel.adjustTempo(5)
        }
    }

    private fun observeTempo() {
        viewModel
            .state()
            .asLiveData()
            .map {
                it.metronomeScheme.tempoScheme.tempo
            }
            .distinctUntilChanged()
            .combine(viewModel.tempoRange().distinctUntilChanged())
            .observe(viewLifecycleOwner) { (tempo, maxTempo) ->
                binding.tempoSeekBar.max = maxTempo - 1
                // The picker lists every tempo from 1 to the maximum, while the seek bar runs from
                // 0 to maximum minus 1. For example, a maximum of 300 gives 300 picker items and a
                // seek bar maximum of 299.
                binding.tempoPicker.setItemsList((1..maxTempo).toList())

                // Runs after both ranges are updated, so the seek bar does not clamp the new
                // progress to an old, smaller maximum.
                refreshTempo(tempo)
            }
    }

    private fun refreshTempo(tempo: Int) {
        // Seek bar progress is zero-based while tempo starts at 1
        binding.tempoSeekBar.progress = tempo - 1
        binding.tempoText.text = tempo.toString()
        binding.tempoPicker.setSelection(tempo)

        // The upper bounds are checked in ascending order and the first match wins. For example,
        // 70 fails the 60 and 66 checks and gets tempo4, and anything above 200 gets tempo10.
        when {
            tempo <= 40 -> binding.tempoText.setText(R.string.tempo1)
            tempo <= 60 -> binding.tempoText.setText(R.string.tempo2)
            tempo <= 66 -> binding.tempoText.setText(R.string.tempo3)
            tempo <= 76 -> binding.tempoText.setText(R.string.tempo4)
            tempo <= 108 -> binding.tempoText.setText(R.string.tempo5)
            tempo <= 120 -> binding.tempoText.setText(R.string.tempo6)
            tempo <= 132 -> binding.tempoText.setText(R.string.tempo7)
            tempo <= 168 -> binding.tempoText.setText(R.string.tempo8)
            tempo <= 200 -> binding.tempoText.setText(R.string.tempo9)
            else -> binding.tempoText.setText(R.string.tempo10)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The last argument is false because the fragment manager attaches the returned view
        // itself.
        _binding = FragmentMiddleBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is cleared so the fragment stops holding references to the destroyed view.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initTempoButtons()
        initMetronomeBarView()

        binding.tempoPicker.setUserSelectedItemCallback(viewModel::safeSetTempo)

        // Adding 1 turns the zero-based progress into a tempo, so progress 0 becomes tempo 1.
        binding.tempoSeekBar.setOnProgressChanged { progress ->
            viewModel.safeSetTempo(progress + 1)
        }

        observeTempo()
    }
}
