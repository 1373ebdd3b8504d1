/*
 * A bottom sheet that lists the shared countries and reports the tapped one through a listener
 * that the caller sets before showing it.
 */
package app.taltavan.ui.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import app.taltavan.App
import app.taltavan.R
import app.taltavan.data.model.CountryModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** Lists App.countryList; a tap hands that country to the listener and closes the sheet. */
class CountrySelectionBottomSheet : BottomSheetDialogFragment() {
  interface BottomSheetDialogListener {
    fun onBottomSheetDismissed(countryListModel: CountryModel)
  }

  companion object {
    fun newInstance() = CountrySelectionBottomSheet()
  }

  /**
   * The listener is not saved with the fragment, so a sheet recreated after a configuration change
   * has none and a tap only dismisses it.
   */
  private var listener: BottomSheetDialogListener? = null

  fun setListener(listener: BottomSheetDialogListener) {
    this.listener = listener
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
    val view = inflater.inflate(R.layout.sheet_country_selection, container, false)
    // A snapshot, so later changes to App.countryList cannot shift positions under the adapter; an
    // empty list gives an empty sheet.
    val countries = App.countryList.toList()
    view.findViewById<ListView>(R.id.countryList).apply {
      adapter = ArrayAdapter(
        requireContext(), android.R.layout.simple_list_item_1,
        countries.map { "${it.name} (${it.dialingCode})" })
      // Positions index the same snapshot the labels came from: position 2 is countries[2].
      setOnItemClickListener { _, _, position, _ ->
        listener?.onBottomSheetDismissed(countries[position])
        dismiss()
      }
    }
    return view
  }
}
