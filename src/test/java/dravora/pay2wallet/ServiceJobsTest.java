/*
 * Drives the service screens of MainActivity: adding, editing and marking a service done, the
 * current, history and upcoming lists with their paging and date filter, and requests that fail
 * after their screen is gone. Test data comes in two ways: addService walks the add form, while
 * postService posts straight to the backend as the logged-in user, so a test can set up many rows
 * or past dates quickly. Every list check goes through awaitRows, which waits for a settled
 * adapter and then lays the list out so that each row exists as a view.
 */
package dravora.pay2wallet;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dravora.pay2wallet.Activity.AddNewCardActivity;
import dravora.pay2wallet.Activity.EditService;
import dravora.pay2wallet.Activity.MainActivity;
import dravora.pay2wallet.Helper.CommonPreference;
import dravora.pay2wallet.Models.UsersModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ServiceJobsTest extends AppTestCase {

    /**
     * The day-first pattern used both to send dates to the backend and to compare what the screens
     * show.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    /**
     * Waits until the shown list holds count loaded rows (the last one no loading row), lays it out
     * tall enough to show them all, which asks for the next page when the last row shows, and
     * returns it.
     */
    private static RecyclerView awaitRows(View main, int count) throws Exception {
        await(() -> {
            RecyclerView.Adapter<?> rows = ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter();
            // View type 0 at the last position marks a loaded row, so a list that still ends in
            // its loading row does not match; the empty-text view must show exactly when count is
            // 0.
            return rows.getItemCount() == count && (count == 0 || rows.getItemViewType(count - 1) == 0)
                    && main.findViewById(R.id.tv_no_data).isShown() == (count == 0);
        });
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // A 6000-pixel exact height gives every row room, so each position gets a holder that
        // row() can find.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 6000);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks the date in the DatePickerDialog that clicking the field opens. */
    private static void pickDate(View form, int field, LocalDate date) {
        click(form, field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so the month is lowered by one: March, month 3, is passed
        // as 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The field showing the date in DAY form confirms that the picker wrote its result back.
        assertEquals(date.format(DAY), text(form, field));
    }

    /**
     * Adds a service through AddNewCardActivity, with the service date if one is given, and returns
     * the MainActivity that it starts.
     */
    private static MainActivity addService(MainActivity main, LocalDate serviceDate) throws Exception {
        click(root(main), R.id.card_add);
        View form = root(next(AddNewCardActivity.class));
        type(form, R.id.et_name, "Mohan");
        type(form, R.id.et_mobile_num, "9123456780");
        type(form, R.id.et_bike_num, "KA01AB1234");
        type(form, R.id.et_bike_company, "Honda");
        type(form, R.id.et_km, "12000");
        if (serviceDate != null) {
            pickDate(form, R.id.et_service_date, serviceDate);
        }
        click(form, R.id.btn_save);
        awaitToast("Service added successfully");
        return next(MainActivity.class);
    }

    /**
     * Posts a service for the logged-in user straight to the backend, marked done with the next date
     * when one is given.
     */
    private static void postService(String name, LocalDate next) throws Exception {
        // The user id comes from the stored login, so a user must be logged in first.
        String user = new CommonPreference().getLoginSharedPref(RuntimeEnvironment.getApplication()).getId();
        // Takes the new service's id from the raw JSON reply, e.g. "s_id":17 gives 17, because
        // saveJob needs it.
        Matcher id = Pattern.compile("\"s_id\":(\\d+)").matcher(post("api/createService/", "user_id=" + user
                + "&name=" + name + "&mobile=9123456780&bike_num=B&bike_company=C&bike_model=M&km=1&next_date="));
        assertTrue(id.find());
        if (next != null) {
            // saveJob marks the service done, which moves it out of current and gives it the next
            // date that history and upcoming use.
            post("api/saveJob", "id=" + id.group(1) + "&user_id=" + user + "&amount=100&next_km=2000&next_date=" + next.format(DAY));
        }
    }

    @Test
    public void addedServiceShowsInCurrent() throws Exception {
        MainActivity main = newUser();
        click(root(main), R.id.card_add);
        View form = root(next(AddNewCardActivity.class));
        // An empty form is refused with an error on the first field.
        click(form, R.id.btn_save);
        assertEquals("Enter name", error(form, R.id.et_name));

        LocalDate next = LocalDate.now().plusDays(5);
        View row = row(awaitRows(root(addService(main, next)), 1), 0);
        assertEquals("Mohan", text(row, R.id.tv_name));
        assertEquals("KA01AB1234", text(row, R.id.tv_bike_num));
        // The model was left blank, so the row shows a dash in the parentheses.
        assertEquals("Honda (-)", text(row, R.id.tv_model));
        assertEquals("12000 KM", text(row, R.id.tv_km));
        assertEquals(next.format(DAY), text(row, R.id.tv_service_date));
        assertEquals("Created : " + LocalDate.now().format(DAY), text(row, R.id.tv_created));
    }

    @Test
    public void jobDoneMovesTheServiceToHistoryAndUpcomingWhereEditShowsItsFields() throws Exception {
        View main = root(addService(newUser(), null));
        click(row(awaitRows(main, 1), 0), R.id.tv_jobdone);
        View done = awaitDialog(R.id.et_amount);
        type(done, R.id.et_amount, "450");
        type(done, R.id.et_next_km, "15000");
        click(done, R.id.tv_submit);
        // Submitting without a service date gets a toast, so the date is picked before the second
        // submit.
        awaitToast("Select service date");
        LocalDate next = LocalDate.now().plusDays(20);
        pickDate(done, R.id.et_service_date, next);
        click(done, R.id.tv_submit);
        awaitToast("Job done");

        main = root(next(MainActivity.class));
        // Job done starts a fresh MainActivity whose current list is now empty.
        awaitRows(main, 0);
        click(main, R.id.history);
        View row = row(awaitRows(main, 1), 0);
        assertEquals("Service Date: " + next.format(DAY), text(row, R.id.tv_service_date));
        assertEquals("Service KM: 15000 KM", text(row, R.id.tv_next_km));
        // History rows hide the job-done action.
        assertFalse(row.findViewById(R.id.tv_jobdone).isShown());
        click(main, R.id.upcoming);
        click(row(awaitRows(main, 1), 0), R.id.img_edit);
        View edit = root(next(EditService.class));
        // Editing a finished service shows its done section, filled with the job's amount and
        // date.
        assertTrue(edit.findViewById(R.id.ly_done).isShown());
        assertEquals("450", text(edit, R.id.et_amount));
        assertEquals(next.format(DAY), text(edit, R.id.et_service_date));
    }

    @Test
    public void editSavesAChangedFieldAndRefusesAnEmptyOne() throws Exception {
        View main = root(addService(newUser(), null));
        click(row(awaitRows(main, 1), 0), R.id.img_edit);
        View edit = root(next(EditService.class));
        // A service that is not yet done opens with the done section hidden.
        assertFalse(edit.findViewById(R.id.ly_done).isShown());
        assertEquals("Mohan", text(edit, R.id.et_name));
        type(edit, R.id.et_km, "");
        click(edit, R.id.btn_save);
        assertEquals("Enter km", error(edit, R.id.et_km));

        type(edit, R.id.et_km, "12500");
        type(edit, R.id.et_bike_model, "Shine");
        click(edit, R.id.btn_save);
        awaitToast("Service updated successfully");
        View row = row(awaitRows(root(next(MainActivity.class)), 1), 0);
        assertEquals("12500 KM", text(row, R.id.tv_km));
        assertEquals("Honda (Shine)", text(row, R.id.tv_model));
        // This service never had a service date, so the row shows NaN.
        assertEquals("NaN", text(row, R.id.tv_service_date));
    }

    @Test
    public void upcomingHoldsOnlyDatesAheadAndTheFilterNarrowsHistory() throws Exception {
        View main = root(newUser());
        LocalDate past = LocalDate.now().minusDays(3), ahead = LocalDate.now().plusDays(3);
        // Each service is named by its own next date, so a row's name tells which one is shown.
        for (LocalDate next : new LocalDate[]{past, ahead}) {
            postService(next.format(DAY), next);
        }
        click(main, R.id.upcoming);
        // Upcoming holds only the service whose date lies ahead.
        assertEquals(ahead.format(DAY), text(row(awaitRows(main, 1), 0), R.id.tv_name));

        click(main, R.id.history);
        awaitRows(main, 2);
        click(main, R.id.img_filter);
        View filter = awaitDialog(R.id.et_service);
        // Filtering history by the past service date leaves only that row.
        pickDate(filter, R.id.et_service, past);
        click(filter, R.id.tv_submit);
        assertEquals(past.format(DAY), text(row(awaitRows(main, 1), 0), R.id.tv_name));

        click(main, R.id.img_filter);
        filter = awaitDialog(R.id.et_service);
        // The dialog keeps the last filter, so the created date adds to it; both services were
        // created today, so the list empties.
        assertEquals(past.format(DAY), text(filter, R.id.et_service));
        pickDate(filter, R.id.et_created, past);
        click(filter, R.id.tv_submit);
        awaitRows(main, 0);

        click(main, R.id.img_filter);
        filter = awaitDialog(R.id.et_service);
        // Clearing both dates restores the full history of two rows.
        click(filter, R.id.img_clear1);
        click(filter, R.id.img_clear2);
        click(filter, R.id.tv_submit);
        awaitRows(main, 2);
    }

    @Test
    public void eachListAsksForItsNextPageAtItsLastRowAndDropsTheLoadingRowOfARefusedPage() throws Exception {
        MainActivity main = newUser();
        View root = root(main);
        // Each pass adds one open service for current and one done service with a future date for
        // history and upcoming, so every list gets eleven rows.
        for (int i = 1; i <= 11; i++) {
            postService("Owner " + i, null);
            postService("Owner " + i, LocalDate.now().plusDays(i));
        }
        int[] tabs = {R.id.current, R.id.history, R.id.upcoming};
        String[] tags = {"SERVICES_FRAGMENT", "HISTORY_FRAGMENT", "UPCOMING_FRAGMENT"};
        for (int tab = 0; tab < tabs.length; tab++) {
            click(root, tabs[tab]);
            RecyclerView list = root.findViewById(R.id.recyclerView);
            // The first page holds ten, so the eleventh row needs page 2.
            await(() -> list.getAdapter().getItemCount() == 10);
            // The backend refuses the next page: it asks for a user that the backend doesn't know.
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tags[tab]);
            // Reflection reaches the private usersModel; only its id is set.
            Field usersModel = shown.getClass().getDeclaredField("usersModel");
            usersModel.setAccessible(true);
            usersModel.set(shown, new Gson().fromJson("{\"id\":\"0\"}", UsersModel.class));
            // The first layout shows the last row and asks for page 2; the refusal drops its loading row.
            awaitRows(root, 10);
            // The second wait lets the refusal arrive: ten loaded rows again with no loading row
            // at the end.
            awaitRows(root, 10);
            assertEquals("User not found", ShadowToast.getTextOfLatestToast());

            // Tapping the tab again reloads with the real user, which then pages on to the
            // eleventh row.
            click(root, tabs[tab]);
            awaitRows(root, 10);
            // Position 10 is the eleventh row, which only page 2 carries.
            assertEquals("Owner 11", text(row(awaitRows(root, 11), 10), R.id.tv_name));
        }
    }

    @Test
    public void aRequestThatFailsAfterItsScreenIsLeftToastsServerNotResponding() throws Exception {
        MainActivity main = newUser();
        View root = root(main);
        postService("Owner", null);
        click(root, R.id.current);
        awaitRows(root, 1);
        // Waits for the empty second page too, so that nothing is in flight when the backend hangs.
        RecyclerView list = awaitRows(root, 1);
        // Job done, then each list and the profile update are left before their requests fail; only
        // the second history list is still shown.
        whileBackendHangs(6, () -> {
            // Six requests hang: the job done, four list loads and the profile update.
            click(row(list, 0), R.id.tv_jobdone);
            View done = awaitDialog(R.id.et_amount);
            pickDate(done, R.id.et_service_date, LocalDate.now().plusDays(1));
            click(done, R.id.tv_submit);
            click(root, R.id.history);
            click(root, R.id.upcoming);
            click(root, R.id.current);
            click(root, R.id.history);
            click(root, R.id.profile);
            type(root, R.id.et_shop, "Speed Bikes");
            click(root, R.id.btn_submit);
            // Leaving for settings means the profile screen is gone when its request fails, yet
            // its toast must still appear.
            click(root, R.id.settings);
            return null;
        });
    }
}
