/*
 * Robolectric tests of the update offer that MainOptActivity makes when it starts.
 * startWithServerVersion writes a version file and an APK copy into target/downloads, starts the
 * activity and waits until it has started another activity; Phone.next then yields the confirm
 * dialog, if one was offered. Version 2 brings the offer and version 1 brings none. Accepting
 * leads to a download that ends in the failure toast, with the progress dialog closed and no
 * Kaloo.apk left in external storage. The second test accepts only after the activity is
 * recreated, and also checks that exactly one PlayCtrlFragment is on the recreated screen.
 */
package com.norretia.kalu.updater;

import android.bluetooth.BluetoothAdapter;
import android.os.Environment;

import com.norretia.kalu.Phone;
import com.norretia.kalu.R;
import com.norretia.kalu.activity.MainOptActivity;
import com.norretia.kalu.activity.dialog.NorretiaCommonConfirmDialog;
import com.norretia.kalu.fragment.PlayCtrlFragment;
import com.norretia.kalu.utils.NorretiaConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {

    /**
     * Shared by every test and deleted after each, so a version written by one test never answers
     * the next one.
     */
    private final File versionFile = new File("target/downloads/Kaloo.txt");

    @After
    public void tearDown() {
        versionFile.delete();
    }

    private ActivityController<MainOptActivity> startWithServerVersion(int version) throws Exception {
        Phone.start(true);
        // The phone reports no paired devices while the update check runs in these tests.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>());
        // The body is JSON such as {"version": 2}; per the tests below, 2 is offered as an update
        // and 1 is not.
        Files.write(versionFile.toPath(), ("{\"version\": " + version + "}").getBytes("UTF-8"));
        // The offered APK is a copy of target/kalu.ap_; per the first test's name its signature is
        // not the installed app's, which is why the download ends in the failure toast.
        Files.write(new File("target/downloads/Kaloo.apk").toPath(), Files.readAllBytes(new File("target/kalu.ap_").toPath()));
        ActivityController<MainOptActivity> main = Robolectric.buildActivity(MainOptActivity.class).setup();
        // setup() returns without waiting for the version check, so this polls until the activity
        // has started another activity before any assertion runs.
        Phone.await(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        return main;
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndDeletedWhenItsSignatureIsNotTheInstalledOne() throws Exception {
        MainOptActivity main = startWithServerVersion(2).get();
        NorretiaCommonConfirmDialog dialog = Phone.next();
        assertEquals(main.getString(R.string.update_title),
                dialog.<android.widget.TextView>findViewById(R.id.dialog_common_confirm_title_part).getText().toString());

        dialog.findViewById(R.id.okBtn).performClick();
        // The click only records the dialog's result; the activity acts on it once the result is
        // handed back, here through Phone.answer and in the next test through
        // callOnActivityResult.
        Phone.answer(main, dialog);
        Phone.await(() -> "下载更新文件失败.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("下载更新文件失败.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Kaloo.apk").exists());
    }

    @Test
    public void theOfferAcceptedAfterTheMainScreenIsRecreatedStillDownloadsAndOnePlayPageIsShown() throws Exception {
        ActivityController<MainOptActivity> controller = startWithServerVersion(2);
        NorretiaCommonConfirmDialog dialog = Phone.next();
        dialog.findViewById(R.id.okBtn).performClick();
        // Recreating between the click and the hand-back is the case under test: the result must
        // still reach the new activity, and recreation must leave a single PlayCtrlFragment rather
        // than adding a second one.
        controller.recreate();
        MainOptActivity main = controller.get();
        long playPages = main.getFragmentManager().getFragments().stream().filter(f -> f instanceof PlayCtrlFragment).count();
        assertEquals(1, playPages);

        // The result stored on the dialog is replayed to the recreated activity under the update
        // request code, as the old activity would have received it.
        shadowOf(main).callOnActivityResult(NorretiaConstants.REQUEST_CODE_DIALOG_APP_UPDATE,
                shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        Phone.await(() -> "下载更新文件失败.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("下载更新文件失败.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSameVersionOffersNothing() throws Exception {
        startWithServerVersion(1);
        // With the same version no dialog is opened, so Phone.next has nothing to return.
        assertNull(Phone.next());
    }
}
