/*
 * Builds a modal list of characters for the host activity to pick from. The constructor inflates
 * the dialog layout, fills its list through an adapter over the activity's characters, wires item
 * clicks, then builds the AlertDialog, so show and dismiss work as soon as construction returns. A
 * click closes the dialog and hands the clicked position to the activity's changeChar.
 */
package rallario.dapi.dial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import rallario.dapi.R;
import rallario.dapi.act.CharActivity;
import rallario.dapi.list.AdapterCharacters;

/**
 * The intersection bound lets one field serve both as the Android Activity that inflates views and
 * builds the dialog and as the CharActivity that supplies and switches characters.
 */
public class DialogCharacters<SwitchCharActivity extends Activity & CharActivity>
    {
    private final SwitchCharActivity _activity;
    private Dialog _dialog;
    private final int _iconRes;
    private final View _view;
    private final ListView _list;
    private final AdapterCharacters _adapter;

    private DialogCharacters createDialog()
        {
        AlertDialog.Builder build
            = new AlertDialog.Builder(_activity);
        build.setTitle("Change Characters");
        build.setIcon(_iconRes);
        build.setView(_view);
        // With a null listener the button only closes the dialog.
        build.setPositiveButton("Cancel", null);

        _dialog = build.create();
        return this;
        }

    public DialogCharacters(final SwitchCharActivity inActivity, final int inIconRes)
        {
        _activity = inActivity;
        _iconRes = inIconRes;
        _view = _activity.getLayoutInflater()
            .inflate(R.layout.dialog_characters, null);

        _adapter = new AdapterCharacters(inActivity.getChars(), inActivity);
        _list = (ListView) _view.findViewById(R.id.list_char);
        _list.setAdapter(_adapter);
        _list.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
            @Override
            public void onItemClick(
                final AdapterView<?> adapterView,
                final View view, final int i, final long l)
                {
                dismiss();
                _activity.changeChar(i);
                }
            });

        createDialog();
        }

    public DialogCharacters show()
        {
        _dialog.show();
        return this;
        }

    public DialogCharacters dismiss()
        {
        _dialog.dismiss();
        return this;
        }
    }
