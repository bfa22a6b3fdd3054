/*
 * Drives the top control strip of a metronome screen: a subdivision spinner, beats-per-measure and
 * note-value pickers, and buttons that open other screens or a save dialog. Data flows one way:
 * the view model's state flow becomes LiveData, selector objects pull out one field, and observers
 * set the widgets, while user choices go back through view model setters. The binding exists only
 * between onCreateView and onDestroyView. While the view is started, every tick from the view
 * model is passed on to AdsManager.showInterstitial.
 */
package pl.weldevo.metronomes.metronome

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.map
import androidx.lifecycle.repeatOnLifecycle
import base.BaseFragment
import com.weldevo.metronomedemo.R
import common.AdsManager
import common.NoteValues
import databinding.TopBinding
import extensions.asLiveData
import extensions.observe
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import main.SimpleTimeFragment
import main.TopViewModel
import options.OptionsFragment
import org.koin.androidx.viewmodel.ext.android.viewModel

@SuppressLint("SetTextI18n")
@Keep
class TopFragment : BaseFragment() {

    /**
     * Null whenever no view exists; the binding getter throws if it is used before onCreateView or
     * after onDestroyView.
     */
    private var _binding: TopBinding? = null
    private val binding: TopBinding
        get() = _binding!!

    private val viewModel: TopViewModel by viewModel()

    /**
     * Picks the clicks per beat out of the full state, so the spinner observer only deals with
     * that one number.
     */
    private object ClicksPerBeatSelector : (MetronomeState) -> Int {
        override fun invoke(state: MetronomeState): Int {
            return state.metronomeScheme.tempoScheme.clicksPerBeat
        }
    }

    /**
     * Inner class so it can reach the fragment's viewModel, layoutInflater, resources and activity
     * while building drop-down rows.
     */
    inner class SubdivisionAdapter(
        private val numbers: List<Int>,
        context: Context
    ) : ArrayAdapter<Int>(
        context,
        android.R.layout.simple_spinner_item,
        numbers
    ) {
        override fun getDropDownView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            // Reuses a recycled row when the spinner supplies one and inflates a new one only when
            // it does not.
            var view = convertView
            if (view == null) {
                view = layoutInflater.inflate(
                    R.layout.subdivision_spinner_item,
                    parent,
                    false
                )
            }
            val image = view!!.findViewById<ImageView>(R.id.subdivisionSpinnerItemImage)
            val text = view.findViewById<TextView>(R.id.subdivisionSpinnerItemText)

            val numberValue = numbers[position]
            // A value of 1 means no subdivision, shown with a fixed image.
            if (numberValue == 1) {
                image.setImageResource(R.drawable.sub_none)
                image.visibility = View.VISIBLE
                text.visibility = View.GONE
            } else if (numberValue in 2..8) {
                val currentState = viewModel.currentState()

                // The drawable name combines the current beat note value with the click count, so
                // a beat note value of 4 with 3 clicks looks up sub_4_3.
                val imageName = "sub_${currentState.timeSignature.beatNoteValue}_$numberValue"   // sub_1_2
                val imageId = resources.getIdentifier(imageName, "drawable", activity?.packageName)
                image.setImageResource(imageId)
                image.visibility = View.VISIBLE
                text.visibility = View.GONE
            } else {
                image.visibility = View.GONE
                text.visibility = View.VISIBLE
                text.text = "Clicks per beat: $numberValue"
            }

            return view
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = TopBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not kept alive by the fragment.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initSubdivision()
        initSimpleTime()
        initTimeSignature()
        initSaveButton()

        binding.optionsButton.setOnClickListener {
            // Commits only when the BaseFragment flag allows it, and adds to the back stack so
            // Back returns to this screen.
            if (canCommitFragments) {
                parentFragmentManager.beginTransaction()
                    .replace(R.id.fragmentPlaceholder, OptionsFragment())
                    .addToBackStack(null)
                    .commit()
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and starts again on the next
            // start.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.ticks().consumeEach {
                    (activity as? AppCompatActivity)?.let { AdsManager.showInterstitial(it, 400) }
                }
            }
        }
    }

    private fun initSaveButton() {
        binding.saveButton.setOnClickListener {
            val dialog = InputDialog.newInstance("Save song", "Enter song name", numericInput = false)
            // The name is read when the user confirms, not when the dialog is created.
            dialog.setOnConfirmListener { viewModel.saveSong(dialog.editText.text.toString()) }
            if (canCommitFragments)
                dialog.show(parentFragmentManager, null)
        }
    }

    private fun initSimpleTime() {
        binding.simpleTimeButton.setOnClickListener {
            if (canCommitFragments) {
                parentFragmentManager.beginTransaction()
                    .replace(R.id.fragmentPlaceholder, SimpleTimeFragment())
                    .addToBackStack(null)
                    .commit()
            }
        }
    }

    private fun initSubdivision() {
        // Spinner position p stands for p + 1 clicks per beat, so positions 0 to 15 cover 1 to 16.
        val numbers = (1..16).toList()
        binding.subdivisionSpinner.adapter = SubdivisionAdapter(numbers, requireContext())

        viewModel.stateFlow().asLiveData().map(ClicksPerBeatSelector).observe(viewLifecycleOwner) {
            // Reverses that mapping: 4 clicks per beat selects position 3.
            binding.subdivisionSpinner.setSelection(it - 1, false)
        }

        binding.subdivisionSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Turns the position back into a click count, so position 0 gives 1.
                val number = position + 1
                viewModel.setSubdivision(number)

                // A count of 1 shows the bare label; a count of 3 shows the label followed by "
                // 3".
                if (number == 1)
                    binding.subdivisionText.text = getString(R.string.subdivision)
                else
                    binding.subdivisionText.text = getString(R.string.subdivision) + " $number"
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        // Tapping the label opens the spinner's drop-down.
        binding.subdivisionText.setOnClickListener { binding.subdivisionSpinner.performClick() }
    }

    private object TimeSignatureSelector : (MetronomeState) -> TimeSignature {
        override fun invoke(state: MetronomeState): TimeSignature {
            return state.metronomeScheme.timeSignature
        }
    }

    private fun initTimeSignature() {
        // User choices go to the view model; the state observer below then sets the pickers to the
        // resulting time signature.
        binding.beatsPerMeasurePicker.setItemsList((1..21).toList())
        binding.beatsPerMeasurePicker.setUserSelectedItemCallback(viewModel::setBeatsPerMeasure)
        binding.beatNoteValuePicker.setItemsList(NoteValues.all())
        binding.beatNoteValuePicker.setUserSelectedItemCallback(viewModel::setBeatNoteValue)

        viewModel.stateFlow().asLiveData().map(TimeSignatureSelector).observe(viewLifecycleOwner) {
            binding.beatsPerMeasurePicker.setSelection(it.beatsPerMeasure)
            binding.beatNoteValuePicker.setSelection(it.beatNoteValue)
        }
    }
}
