// Stand-in for sign-in: stores the chosen user's session the way the app keeps it.
package backend;

import android.content.Context;
import app.data.Session;

public class SignIn {
  public static void signIn(Context context, String type) { new Session(context).save(StubServer.session(type)); }
}
