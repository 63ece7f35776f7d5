package rallario.dvend.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import rallario.dapi.query.DQuery;
import rallario.dvend.R;
import rallario.dvend.task.TaskGetUserInfo;

//=============================================================================================
//=============================================================================================

/// Sign-in screen. Without a code it opens the API's authorize page in the browser; the redirect
/// comes back through ActivitySplash with the code in the "URI" extra, which is traded for tokens.
public class ActivityLogin extends TPDialogTaskActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        String uri = getIntent().getStringExtra("URI");
        String code = (uri == null) ? null : Uri.parse(uri).getQueryParameter("code");

        Button bn_login = (Button) findViewById(R.id.bn_login);
        if(code != null)
        {
            bn_login.setVisibility(View.GONE);
            if(savedInstanceState == null)
                new TaskGetUserInfo(this).execute(code);
        }
        else
        {
            bn_login.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View inView)
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DQuery.getHost() + "/en/Application/Authorize/")));
                }
            });
        }
    }
}
