/*
 * Supplies the fragment pages of a ViewPager for one of three screens chosen by pageType: 0 gives
 * two pages backed by EditedLogsActivity, 1 gives four backed by LogDetailsActivity, and any other
 * value gives three backed by NewOrEditDVIRActivity. The pager calls startUpdate, then
 * instantiateItem, destroyItem and setPrimaryItem, and finally finishUpdate. The middle three
 * share one lazily begun FragmentTransaction, which finishUpdate commits and then clears. Pages
 * are tagged by container id and position, so a detached fragment is found and reattached;
 * createFragment builds a new page only when no tagged fragment exists.
 */
package app.ui.listeners;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.braneto.gooddealgps.ui.activities.EditedLogsActivity;
import com.braneto.gooddealgps.ui.activities.LogDetailsActivity;
import com.braneto.gooddealgps.ui.activities.NewOrEditDVIRActivity;

import app.belrovan.DvirListFragment;
import app.belrovan.DvirSignFragment;
import app.belrovan.EditedLogFragment;
import app.belrovan.LogDetailFragment;
import app.belrovan.LogDetailsFragment;
import app.belrovan.DefectsFragment;
import app.belrovan.NewOrEditDVIRGeneralFragment;
import app.belrovan.SignatureFragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Every override is final, and the per-screen behavior is selected at runtime from pageType rather
 * than by subclassing.
 */
public final class DetailsPagerAdapter extends PagerAdapter {
    /**
     * Selects the screen: 0 and 1 match specific cases, and every other value falls to the default
     * branch in getCount, getPageTitle and createFragment.
     */
    public final int pageType;
    /**
     * Must be the activity class that matches pageType, because getPageTitle and createFragment
     * cast it to that class and would throw ClassCastException otherwise.
     */
    public final AppCompatActivity activity;
    /**
     * Owns every page fragment: instantiateItem looks pages up here by tag, and destroyItem
     * rejects fragments held by another manager.
     */
    public final FragmentManager fragmentManager;

    public final int behavior;

    /**
     * Pending transaction shared by instantiateItem, destroyItem and setPrimaryItem during one
     * update pass; it is begun on first need and set back to null by finishUpdate.
     */
    public FragmentTransaction transaction = null;
    /**
     * Fragment currently shown as the selected page, or null when there is none or when it was
     * just detached.
     */
    public Fragment primaryFragment = null;
    /**
     * True only while finishUpdate is committing, so a nested finishUpdate during that commit does
     * not commit the same transaction a second time.
     */
    public boolean updating;

    /**
     * Stores the arguments as given; pageType is not checked here, so any int is accepted and
     * routes to the default screen.
     */
    public DetailsPagerAdapter(AppCompatActivity activity,
                               FragmentManager fragmentManager,
                               int pageType) {
        super();
        this.pageType = pageType;
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        // behavior is always 1, so instantiateItem and setPrimaryItem always take the
        // transaction.setMaxLifecycle branch.
        behavior = 1;
    }

    @Override
    public final int getCount() {
        // Page count per screen: pageType 0 yields 2, 1 yields 4, and any other value, such as 5,
        // yields 3.
        switch (pageType) {
            case 0:
                return 2;
            case 1:
                return 4;
            default:
                return 3;
        }
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // Each title is a string looked up through the activity cast to the screen's class; a
        // position outside the page count returns null.
        switch (pageType) {
            case 0: {
                Context editedLogsContext = (EditedLogsActivity) activity;
                switch (position) {
                    case 0:
                        return editedLogsContext.getString(2131886395);
                    case 1:
                        return editedLogsContext.getString(2131886282);
                    default:
                        return null;
                }
            }
            case 1: {
                Context logDetailsContext = (LogDetailsActivity) activity;
                switch (position) {
                    case 0:
                        return logDetailsContext.getString(2131886654);
                    case 1:
                        return logDetailsContext.getString(2131886596);
                    case 2:
                        return logDetailsContext.getString(2131887016);
                    case 3:
                        return logDetailsContext.getString(2131886388);
                    default:
                        return null;
                }
            }
            default: {
                Context dvirContext = (NewOrEditDVIRActivity) activity;
                switch (position) {
                    case 0:
                        return dvirContext.getString(2131886608);
                    case 1:
                        return dvirContext.getString(2131887147);
                    case 2:
                        return dvirContext.getString(2131887016);
                    default:
                        return null;
                }
            }
        }
    }

    /**
     * Returns the page fragment for a position by queuing an attach or an add on the shared
     * transaction; nothing takes effect until finishUpdate commits it.
     */
    @Override
    public final Fragment instantiateItem(ViewGroup container, int position) {
        // Begun lazily so that every change in one update pass lands in a single transaction.
        if (this.transaction == null) {
            this.transaction = fragmentManager.beginTransaction();
        }

        // The position doubles as the item id that forms the tag; widening it to long keeps the
        // tag text the same, so container id 7 and position 2 give android:switcher:7:2.
        long itemId = position;

        // Do we already have this fragment?
        Fragment fragment =
                fragmentManager.findFragmentByTag("android:switcher:" + container.getId() + ":" + itemId);
        // A fragment found by tag was detached earlier by destroyItem, so reattaching restores it
        // with its existing state instead of building a new one.
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            // No tagged fragment exists yet, so a new one is built and added under the same tag so
            // that the next lookup finds it.
            fragment = createFragment(position);
            transaction.add(
                    container.getId(), fragment, "android:switcher:" + container.getId() + ":" + itemId
            );
        }
        // Pages other than the selected one start hidden, with the menu off and the lifecycle
        // capped at STARTED, so only setPrimaryItem can lift a page to RESUMED.
        if (fragment != primaryFragment) {
            fragment.setMenuVisibility(false);
            if (behavior == 1) {
                transaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED);
            } else {
                fragment.setUserVisibleHint(false);
            }
        }

        return fragment;
    }

    /**
     * Detaches rather than removes, so the fragment stays in the manager under its tag for
     * instantiateItem to reattach.
     */
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (this.transaction == null) {
            this.transaction = fragmentManager.beginTransaction();
        }
        FragmentManager attachedManager = fragment.getFragmentManager();
        // A fragment whose getFragmentManager() is a different manager than the transaction's cannot be
        // detached through this transaction, so this throws instead.
        if (attachedManager != null && attachedManager != this.fragmentManager) {
            throw new IllegalStateException("Cannot detach Fragment attached to a different FragmentManager. Fragment "
                    + fragment.toString() + " is already attached to a FragmentManager.");
        }
        this.transaction.detach(fragment);
        // Clearing the reference keeps setPrimaryItem from later capping a fragment that is no
        // longer attached.
        if (fragment.equals(primaryFragment)) {
            primaryFragment = null;
        }
    }

    /**
     * Moves the selected state from the old primary to the given fragment: the old one loses its
     * menu and is capped at STARTED, and the new one gains its menu and may reach RESUMED. Calling
     * it again with the current primary changes nothing.
     */
    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primaryFragment) {
            if (primaryFragment != null) {
                primaryFragment.setMenuVisibility(false);
                if (behavior == 1) {
                    // The transaction may already have been committed and cleared by finishUpdate,
                    // so it is begun again here if needed.
                    if (transaction == null) {
                        transaction = fragmentManager.beginTransaction();
                    }
                    transaction.setMaxLifecycle(primaryFragment, Lifecycle.State.STARTED);
                } else {
                    primaryFragment.setUserVisibleHint(false);
                }
            }
            fragment.setMenuVisibility(true);
            if (behavior == 1) {
                if (transaction == null) {
                    transaction = fragmentManager.beginTransaction();
                }
                transaction.setMaxLifecycle(fragment, Lifecycle.State.RESUMED);
            } else {
                fragment.setUserVisibleHint(true);
            }
            // Recorded last, so that instantiateItem skips hiding this fragment if it is
            // instantiated again.
            primaryFragment = fragment;
        }
    }

    /**
     * Applies all changes queued since the last commit in one synchronous commit, then drops the
     * transaction so that the next pass begins a fresh one.
     */
    @Override
    public final void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            if (!updating) {
                try {
                    updating = true;
                    // commitNowAllowingStateLoss throws when the transaction is already being
                    // added to the back stack, then runs it at once.
                    transaction.commitNowAllowingStateLoss();
                } finally {
                    // Reset in finally so that an exception thrown by the commit does not leave
                    // later updates unable to commit.
                    updating = false;
                }
            }
            // Cleared even when the commit was skipped, so a nested call also drops the reference;
            // the outer call has already started committing that same transaction.
            transaction = null;
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // A page's view belongs to the fragment only when it is the same reference as the
        // fragment's view.
        return ((Fragment) object).getView() == view;
    }

    /**
     * No adapter state is saved or restored; pages are found again through the fragment manager by
     * tag instead.
     */
    @Override public final void restoreState(Parcelable state, ClassLoader loader) {}
    @Override public final Parcelable saveState() {
        return null;
    }

    /**
     * Fails fast when the pager has no id, because both the fragment tags and the add call are
     * built from the container id.
     */
    @Override
    public final void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    /**
     * Builds a new page fragment for the current screen and position and passes the log and DVIR
     * values to it as arguments. In each inner switch, default shares its label with case 0, so an
     * out-of-range position builds the first page.
     */
    public final Fragment createFragment(int position) {
        Fragment fragment = null;
        switch (pageType) {
            case 0:
                // Both pages use the same logId and differ only in the EDITED_LOG flag, which is
                // true for position 0 and false for position 1.
                EditedLogsActivity editedLogsActivity = (EditedLogsActivity) activity;
                switch (position) {
                    default:
                    case 0:
                        long logId = editedLogsActivity.logId;

                        fragment = new EditedLogFragment();
                        Bundle argsToEditedLogFragment = new Bundle();
                        argsToEditedLogFragment.putLong("com.braneto.gooddeal.gps.LOG_ID", logId);
                        argsToEditedLogFragment.putBoolean("com.braneto.gooddeal.gps.EDITED_LOG", true);
                        fragment.setArguments(argsToEditedLogFragment);
                        break;

                    case 1:
                        long originalLogId = editedLogsActivity.logId;

                        fragment = new EditedLogFragment();
                        Bundle argsToFragment = new Bundle();
                        argsToFragment.putLong("com.braneto.gooddeal.gps.LOG_ID", originalLogId);
                        argsToFragment.putBoolean("com.braneto.gooddeal.gps.EDITED_LOG", false);
                        fragment.setArguments(argsToFragment);
                        break;
                }
                break;
            case 1:
                LogDetailsActivity logDetailsActivity = (LogDetailsActivity) this.activity;
                switch (position) {
                    default:
                    case 0:
                        long logId = logDetailsActivity.logId;
                        boolean todayLog = logDetailsActivity.todayLog;

                        fragment = new LogDetailsFragment();
                        Bundle argsToLogDetailsFragment = new Bundle();
                        argsToLogDetailsFragment.putLong("com.braneto.gooddeal.gps.LOG_ID", logId);
                        argsToLogDetailsFragment.putBoolean("com.braneto.gooddeal.gps.TODAY_LOG", todayLog);
                        fragment.setArguments(argsToLogDetailsFragment);
                        break;
                    case 1:
                        long detailsLogId = logDetailsActivity.logId;

                        fragment = new LogDetailFragment();
                        Bundle argsToDetailsFragment = new Bundle();
                        argsToDetailsFragment.putLong("com.braneto.gooddeal.gps.LOG_ID", detailsLogId);
                        fragment.setArguments(argsToDetailsFragment);
                        break;
                    case 2:
                        long signatureLogId = logDetailsActivity.logId;
                        boolean reCertify = logDetailsActivity.reCertify;
                        boolean todayLogChecked = logDetailsActivity.todayLog;
                        // A missing DATE extra becomes an empty string, so the argument bundle
                        // always holds a non-null date.
                        final String dateExtra = logDetailsActivity.getIntent()
                                .getStringExtra("com.braneto.gooddeal.gps.DATE");
                        final String date = dateExtra != null ? dateExtra : "";

                        fragment = new SignatureFragment();
                        Bundle argsToSignatureFragment = new Bundle();
                        argsToSignatureFragment.putLong("com.braneto.gooddeal.gps.LOG_ID", signatureLogId);
                        argsToSignatureFragment.putBoolean("com.braneto.gooddeal.gps.RE_CERTIFY", reCertify);
                        argsToSignatureFragment.putBoolean("com.braneto.gooddeal.gps.TODAY_LOG", todayLogChecked);
                        argsToSignatureFragment.putString("com.braneto.gooddeal.gps.DATE", date);
                        fragment.setArguments(argsToSignatureFragment);
                        break;
                    case 3:
                        long logId1 = logDetailsActivity.logId;
                        final String dateExtra1 = logDetailsActivity.getIntent()
                                .getStringExtra("com.braneto.gooddeal.gps.DATE");
                        final String date1 = dateExtra1 != null ? dateExtra1 : "";

                        fragment = new DvirListFragment();
                        Bundle argsToDvirListFragment = new Bundle();
                        argsToDvirListFragment.putLong("com.braneto.gooddeal.gps.LOG_ID", logId1);
                        argsToDvirListFragment.putString("com.braneto.gooddeal.gps.DATE", date1);
                        fragment.setArguments(argsToDvirListFragment);
                        break;
                }
                break;
            default:
                NewOrEditDVIRActivity newOrEditDVIRActivity = (NewOrEditDVIRActivity) activity;
                switch (position) {
                    default:
                    case 0:
                        // Values come from activity fields and intent extras; a missing LOG_ID,
                        // DVIR_ID or POSITION_DVIR extra reads as 0.
                        boolean isNewDvir = newOrEditDVIRActivity.isNewDvir;
                        // isNotConfirmed is passed under the PRE_TRIP key.
                        boolean isPreTrip = newOrEditDVIRActivity.isNotConfirmed;
                        long log_Id = newOrEditDVIRActivity.getIntent().getLongExtra("com.braneto.gooddeal.gps.LOG_ID", 0);
                        long dvirId = newOrEditDVIRActivity.getIntent().getLongExtra("com.braneto.gooddeal.gps.DVIR_ID", 0);
                        int position1 = newOrEditDVIRActivity.getIntent().getIntExtra("com.braneto.gooddeal.gps.POSITION_DVIR", 0);

                        fragment = new NewOrEditDVIRGeneralFragment();

                        Bundle argsToDvirGeneralFragment = new Bundle();
                        argsToDvirGeneralFragment.putBoolean("com.braneto.gooddeal.gps.NEW_DVIR", isNewDvir);
                        argsToDvirGeneralFragment.putLong("com.braneto.gooddeal.gps.LOG_ID", log_Id);
                        argsToDvirGeneralFragment.putLong("com.braneto.gooddeal.gps.DVIR_ID", dvirId);
                        argsToDvirGeneralFragment.putBoolean("com.braneto.gooddeal.gps.PRE_TRIP", isPreTrip);
                        argsToDvirGeneralFragment.putInt("com.braneto.gooddeal.gps.POSITION_DVIR", position1);
                        fragment.setArguments(argsToDvirGeneralFragment);
                        break;
                    case 1:
                        boolean isNewDvir1 = newOrEditDVIRActivity.isNewDvir;
                        long log_Id1 = newOrEditDVIRActivity.getIntent().getLongExtra("com.braneto.gooddeal.gps.LOG_ID", 0);
                        long dvirId1 = newOrEditDVIRActivity.getIntent().getLongExtra("com.braneto.gooddeal.gps.DVIR_ID", 0);
                        int position2 = newOrEditDVIRActivity.getIntent().getIntExtra("com.braneto.gooddeal.gps.POSITION_DVIR", 0);

                        // The defects page gets the same values as the general page except the
                        // PRE_TRIP flag.
                        fragment = new DefectsFragment();
                        Bundle argsToDvirVehicleFragment1 = new Bundle();
                        argsToDvirVehicleFragment1.putBoolean("com.braneto.gooddeal.gps.NEW_DVIR", isNewDvir1);
                        argsToDvirVehicleFragment1.putLong("com.braneto.gooddeal.gps.LOG_ID", log_Id1);
                        argsToDvirVehicleFragment1.putLong("com.braneto.gooddeal.gps.DVIR_ID", dvirId1);
                        argsToDvirVehicleFragment1.putInt("com.braneto.gooddeal.gps.POSITION_DVIR", position2);
                        fragment.setArguments(argsToDvirVehicleFragment1);
                        break;
                    case 2:
                        boolean isNewDvir2 = newOrEditDVIRActivity.isNewDvir;
                        long log_Id2 = newOrEditDVIRActivity.getIntent().getLongExtra("com.braneto.gooddeal.gps.LOG_ID", 0);
                        long dvirId2 = newOrEditDVIRActivity.getIntent().getLongExtra("com.braneto.gooddeal.gps.DVIR_ID", 0);
                        int position3 = newOrEditDVIRActivity.getIntent().getIntExtra("com.braneto.gooddeal.gps.POSITION_DVIR", 0);

                        // The sign page gets the same four values as the defects page, read again
                        // from the same intent.
                        fragment = new DvirSignFragment();
                        Bundle argsToDvirSignatureFragment = new Bundle();
                        argsToDvirSignatureFragment.putBoolean("com.braneto.gooddeal.gps.NEW_DVIR", isNewDvir2);
                        argsToDvirSignatureFragment.putLong("com.braneto.gooddeal.gps.LOG_ID", log_Id2);
                        argsToDvirSignatureFragment.putLong("com.braneto.gooddeal.gps.DVIR_ID", dvirId2);
                        argsToDvirSignatureFragment.putInt("com.braneto.gooddeal.gps.POSITION_DVIR", position3);
                        fragment.setArguments(argsToDvirSignatureFragment);
                        break;
                }
                break;
        }
        // Never null, since the outer switch has a default and every inner switch routes unknown
        // positions to case 0.
        return fragment;
    }
}
