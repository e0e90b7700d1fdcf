// Stand-in for the Bugly upgrade SDK's Beta (a service): it only holds the layout for its upgrade dialog.
package com.tencent.bugly.beta;

public class Beta {
    public static int upgradeDialogLayoutId;
}
