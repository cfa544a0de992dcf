// Replacement for the part of androidx.core that the app calls (androidx is not served here):
// it asks the framework's own Context.checkPermission for this process.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
