/*
 * Lists the selectors on the JS context stack of the shared ScapyDataLayer state, showing each
 * one's label, a plural count and a type icon, and lets the user relabel, reset or delete a
 * selector. Row actions send ScapyRequestEvents or a JsActionEventAck to the data layer. While the
 * fragment is started, it listens for JsActionEventAck messages, and each one reloads the list
 * from the ScapyState it holds. A button opens ScapyCheckDialogFragment. onCreateView must run
 * before onStart, because the listener uses the state, list and adapter created there.
 */
package com.dorvatia.app.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dorvatia.app.R;
import com.dorvatia.app.core.Logif;
import com.dorvatia.app.dialog.ScapyActionDialog;
import com.dorvatia.app.dialog.ScapyLabelDialog;
import com.dorvatia.app.fragments.dialog.ScapyCheckDialogFragment;
import com.dorvatia.app.model.ScapyState;
import com.dorvatia.app.model.event.JsActionEventAck;
import com.dorvatia.app.model.event.ScapyRequestEvent;
import com.dorvatia.app.model.javascript.JsActionType;
import com.dorvatia.app.model.javascript.JsSelector;
import com.dorvatia.app.model.javascript.ScapyDataLayer;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.Subscriptions;

public class ScapySliderFragment extends Fragment {

  private static final String TAG = ScapySliderFragment.class.getSimpleName();

  private static final String FRAGMENT_TAG_SCAPY_LABEL_DIALOG = "ScapySliderFragment.ScapyLabelDialog";
  private static final String FRAGMENT_TAG_SCAPY_CHECK_DIALOG = "ScapySliderFragment.ScapyLabelDialog";

  private ScapyCountListAdapter mSelectorAdapter;

  /**
   * Shared by reference with mSelectorAdapter. onStateChange refills it in place, so swapping in a
   * new list object would leave the adapter showing the old one.
   */
  private List<JsSelector> mListItem;

  private Button mButtonCreateAlert;

  protected ListView mListView;

  /**
   * Starts empty; onStart replaces it with the live registration, and onStop hands it back to the
   * data layer.
   */
  private Subscription mScapyEventSubscription = Subscriptions.empty();

  /**
   * Read from the data layer once in onCreateView. Each ack reloads from this same reference
   * instead of asking the data layer again.
   */
  private ScapyState mScapyState;

  /**
   * The class passed to the base constructor names the event type this listener is for. Every ack
   * it receives, whatever its type, logs the type and rebuilds the whole list.
   */
  private ScapyDataLayer.EventListener<JsActionEventAck> mEventListener =
          new ScapyDataLayer.EventListener<JsActionEventAck>(JsActionEventAck.class) {
            @Override
            protected void onReceive(JsActionEventAck ackEvent) {
              Logif.d(TAG, "[onReceive] receive a ACK message %s from js interface"
                                  , ackEvent.getType().name());
              onStateChange(mScapyState);
            }
          };


  @Override
  public View onCreateView(
          LayoutInflater inflater,
          ViewGroup container,
          Bundle savedInstanceState) {

    Logif.i(TAG, "[onCreateView] create the main view");

    // Taken before inflating, so the listener has a state to reload from once onStart registers
    // it.
    mScapyState = ScapyDataLayer.getInstance().state();

    // Inflate the layout for this fragment
    View mainView = inflater.inflate(R.layout.fragment_scapy_slider, null);

    mButtonCreateAlert = (Button) mainView.findViewById(R.id.buttonScapyValidStep);
    mButtonCreateAlert.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ScapyCheckDialogFragment.newInstance().show(getFragmentManager(), FRAGMENT_TAG_SCAPY_CHECK_DIALOG);
      }
    });


    mListView = (ListView) mainView.findViewById(R.id.scapySliderListView);
    mListView.setDivider(null);

    mListItem = new ArrayList<>();
    // The adapter stores this list object itself, not a copy, which is what lets onStateChange
    // update the rows.
    mSelectorAdapter = new ScapyCountListAdapter(getActivity(), mListItem);
    mListView.setAdapter(mSelectorAdapter);

    return mainView;
    }

  /**
   * Registration spans onStart to onStop. Acks arriving while the fragment is stopped are not
   * seen, so the list keeps its last contents until the next ack after a restart.
   */
  @Override
  public void onStart() {
    super.onStart();
    mScapyEventSubscription = ScapyDataLayer.getInstance().register(mEventListener);
  }

  @Override
  public void onStop() {
    super.onStop();
    ScapyDataLayer.getInstance().unregister(mScapyEventSubscription);
  }

  /**
   * Display a dialog to enter the label
   */
  private void showLabelDialog(final JsSelector selector) {
    // The selector's own label is proposed when it is non-null and non-empty. Otherwise the
    // default depends on the type: "image" and "link" get their own strings, and any other type
    // falls back to the text default.
    String defaultLabel;
    if (selector.getLabel() != null && !selector.getLabel().isEmpty()) {
      defaultLabel = selector.getLabel();
    } else {
      if (selector.getType().equals("image"))
        defaultLabel = getString(R.string.scapy_selector_default_label_image);
      else if (selector.getType().equals("link"))
        defaultLabel = getString(R.string.scapy_selector_default_label_link);
      else
        defaultLabel = getString(R.string.scapy_selector_default_label_text);
    }

    // The entered label comes back through the returned Observable, and the subscriber below
    // handles each emitted value.
    Observable<String> observable = ScapyLabelDialog.create(getActivity(), defaultLabel);

    // After all user events, we return to the event loop by
    // send an acknowledge message
    observable.subscribe(new Action1<String>() {
      @Override
      public void call(String label) {

        // save the new value
        selector.setLabel(label);

        // return to the js context to notice the system that the
        // user input are done
        JsActionEventAck event = new JsActionEventAck(JsActionType.ACTION_LABEL_VALIDATED, null);
        // The ack carries ACTION_LABEL_VALIDATED and no payload; the label itself was already
        // written into the selector object above.
        ScapyDataLayer.getInstance().send(event);

      }
    });

  }

  /**
   * Clears the rows and refills them from the state's JS context stack in its iteration order,
   * then asks the adapter to redraw. Selectors no longer on the stack disappear, and an empty
   * stack gives an empty list.
   */
  public void onStateChange(ScapyState state) {
    mListItem.clear();

    mListItem.addAll(state.getJsContext().getStack());
    mSelectorAdapter.notifyDataSetChanged();
  }


  /**
   * Adapter listing the selectors with their count.
   */
  protected class ScapyCountListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<JsSelector> mList;


    public ScapyCountListAdapter(Context context,
                                       List<JsSelector> list) {
      mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      mList = list;
    }

    public int getCount() {
      return mList.size();
    }

    public Object getItem(int position) {
      return mList.get(position);
    }

    public long getItemId(int position) {
      // Positions double as ids, so an id refers to whatever row sits at that position after a
      // reload.
      return position;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {

      // Holder pattern: a row is inflated and its views bound only once, and the holder is stored
      // in its tag. Recycled rows reuse that holder, so every field below is set on each call to
      // overwrite the previous row's values.
      if(convertView == null) {
        convertView = mInflater.inflate(R.layout.adapter_scapy_slider_item, null);

        ScapyViewHolder tempHolder = new ScapyViewHolder();
        ButterKnife.inject(tempHolder, convertView);
        convertView.setTag(tempHolder);
      }

      final JsSelector selector = mList.get(position);

        ScapyViewHolder holder = (ScapyViewHolder)convertView.getTag();
        holder.label.setText(selector.getLabel());

        // The count both selects the plural form and fills the format argument. Example: in
        // English, a count of 1 picks the "one" quantity and 3 picks "other", each formatted with
        // that number.
        String countString = getResources().getQuantityString(R.plurals.scapy_slider_item_count,
                selector.getCount(), selector.getCount());
        holder.countLabel.setText(countString);


        // Same three-way split as showLabelDialog: "image", "link", and anything else treated as
        // text.
        if (selector.getType().equals("image"))
          holder.typeIcon.setImageResource(R.drawable.ic_landscape_white_24px );
        else if (selector.getType().equals("link"))
          holder.typeIcon.setImageResource(R.drawable.ic_link_white_24px);
        else
          holder.typeIcon.setImageResource(R.drawable.ic_text_format_white_24px);

        holder.buttonEdit.setTag(selector.getId());
        // A new listener is set on every bind, replacing the one from the row's previous position,
        // so a recycled button acts on the selector it now shows.
        holder.buttonEdit.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Each click opens a new action dialog and subscribes to the index the user picks.
            ScapyActionDialog.create(getActivity()).subscribe(new Action1<Integer>() {
              @Override
              public void call(Integer choice) {

                Logif.v(TAG, "[onItemSelected] Item selected : %d", choice);

                // Indices 0 to 2 map to relabel, reset and delete; any other value falls to the
                // empty default and does nothing.
                switch (choice)
                {
                  // display a dialog for label
                  case 0:
                    showLabelDialog(selector);
                    break;

                  // reset the current count for the current selector
                  case 1:
                  {
                    ScapyRequestEvent resetRequest = new ScapyRequestEvent(ScapyRequestEvent.Type.RESET,
                            selector.getId());
                    // The list is left as it is here; rows change only when a later ack runs
                    // onStateChange.
                    ScapyDataLayer.getInstance().send(resetRequest);
                    break;
                  }
                  case 2:
                  {
                    // delete the current selector
                    ScapyRequestEvent deleteRequest = new ScapyRequestEvent(ScapyRequestEvent.Type.DELETE,
                            selector.getId());
                    ScapyDataLayer.getInstance().send(deleteRequest);
                    break;
                  }
                  default:
                  {}
                }
              }
            });
          }
        });
      return convertView;
    }

    /**
     * Holds the five views of one row, bound once when the row is inflated and reused every time
     * that row view is recycled.
     */
    protected class ScapyViewHolder {
      @InjectView(R.id.labelText)
      public TextView label;
      @InjectView(R.id.actionEditButton)
      public ImageButton buttonEdit;
      @InjectView(R.id.actionEditSpinner)
      public Spinner actionEditSpinner;
      @InjectView(R.id.typeIcon)
      public ImageView typeIcon;
      @InjectView(R.id.countLabel)
      public TextView countLabel;
    }
  }

}
