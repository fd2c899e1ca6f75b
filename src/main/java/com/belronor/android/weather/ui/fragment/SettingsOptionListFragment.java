/*
 * Base for settings screens that show a single-choice list of option names and store the user's
 * pick. initializeContent sets the header title and the close button, then shows the first
 * getOptionsCount names and checks the row of getCurrentOption. After each tap it hands the chosen
 * name to onOptionClicked and re-checks whatever getCurrentOption then reports.
 */
package com.belronor.android.weather.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.weather.R;

import java.util.List;

/**
 * A settings screen that lists options under a title and marks the current one; tapping an option
 * chooses it, and the close button goes back.
 */
public abstract class SettingsOptionListFragment extends WSIAppFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_settings_option_list;
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        super.initializeContent(inflater, content);
        ((TextView) content.findViewById(R.id.configuration_screen_header_title)).setText(getHeaderTitle());
        content.findViewById(R.id.configuration_screen_header_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mComponentsProvider.getNavigator().popBackStack();
            }
        });
        // getOptionsCount must not exceed the size of getOptionNames, or subList throws; names
        // past the count are not shown.
        final List<String> options = getOptionNames().subList(0, getOptionsCount());
        final ListView list = (ListView) content.findViewById(R.id.settings_option_list);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, options));
        // indexOf gives -1 when the current option is null or not among the shown names; with
        // duplicate names, the first match is checked.
        list.setItemChecked(options.indexOf(getCurrentOption()), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onOptionClicked(options.get(position));
                // Re-reads the stored choice after onOptionClicked instead of using the tapped
                // row, so the check mark follows what the subclass actually saved.
                list.setItemChecked(options.indexOf(getCurrentOption()), true);
            }
        });
    }

    protected abstract String getHeaderTitle();

    protected abstract int getOptionsCount();

    protected abstract List<String> getOptionNames();

    /**
     * The name of the option now chosen, or null.
     */
    protected abstract String getCurrentOption();

    protected abstract void onOptionClicked(String chosenOptionName);
}
