/*
 * Builds a DFilters map holding one Filter per vendor that the toggles mark as refreshing and not
 * disabled. Each vendor's filter is read from a saved file or built and then saved. Vendors run in
 * parallel on an SCExecutor, and gunsmith filters fan out again into nine runnables that read
 * weapon talents from manifest queries. Any failure sets the executor's shared FLAG_ERROR, and the
 * whole result then becomes null. Builders publish step counts that add up to countFilters, which
 * the dialog uses as its maximum. A second phase then reports image downloads, and onPostExecute
 * either chains the next task, refreshes the adapter or opens ActivityFilter, or picks an error
 * toast from preference flags.
 */
package rallario.dvend.task;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.cytelix.android.debug.SCLog;
import com.cytelix.android.dial.SCDialogLoading;
import com.cytelix.android.pref.SCPref;
import com.cytelix.android.query.SCJSON;
import com.cytelix.android.task.SCDialogTask;
import com.cytelix.android.task.SCExecutor;
import com.cytelix.android.task.SCRunnables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import rallario.dapi.dapi.DAPI;
import rallario.dapi.glob.DPFlag;
import rallario.dapi.img.DBitmap;
import rallario.dapi.mani.DMani;
import rallario.dapi.mani.DManiTable;
import rallario.dvend.R;
import rallario.dvend.act.ActivityFilter;
import rallario.dvend.act.ActivitySplash;
import rallario.dvend.act.ActivityVendor;
import rallario.dvend.col.DCollections;
import rallario.dvend.dapi.DEnum;
import rallario.dvend.dapi.DFilters;
import rallario.dvend.dapi.DToggles;
import rallario.dvend.filt.Filter;
import rallario.dvend.filt.FilterCategory;
import rallario.dvend.glob.DGlobal;
import rallario.dvend.glob.DPVend;
import rallario.dvend.glob.DResponse;
import rallario.dvend.item.DMiniVendor;
import rallario.dvend.item.DTalent;
import rallario.dvend.item.DVendor;
import rallario.dvend.list.AdapterFilters;

/**
 * Params are never read by doInBackground. Progress values are step increments during the build
 * phase, and the result is null whenever any vendor fails.
 */
public class TaskBuildFilters extends SCDialogTask<String, Integer, DFilters> {

    public static final String TAG = "TBuildFilters";
    public static final String NAME = "TaskBuildFilters";

    /**
     * Passed by every category that does not use the only-96 state; the armor builders compute a
     * real state with FilterCategory.getOnly96State instead.
     */
    private static final int ONLY96_OFF = -1;
    /**
     * Passed as the "only new" flag for categories that don't use it.
     */
    private static final Boolean NOT_USING_ONLYNEW = null;

    /**
     * Every dis_ switch is false, so each ENA_ constant below evaluates to true. Setting one
     * switch to true turns that ENA_ value to false in every FilterCategory call that passes it.
     */
    private static final boolean dis_legendary = false;
    private static final boolean dis_rare = false;
    private static final boolean dis_uncommon = false;
    private static final boolean dis_common = false;
    private static final boolean dis_exotic = false;
    private static final boolean dis_onlynew = false;

    private static final boolean ENA_COMMON = true && !(dis_common);
    private static final boolean ENA_UNCOMMON = true && !(dis_uncommon);
    private static final boolean ENA_RARE = true && !(dis_rare);
    private static final boolean ENA_LEGENDARY = true && !(dis_legendary);
    private static final boolean ENA_EXOTIC = true && !(dis_exotic);
    private static final boolean ENA_ONLYNEW = true && !(dis_onlynew);


    /**
     * Non-null only through the third constructor; onPostExecute uses it to choose between
     * chaining TaskQueryVendors and finishing here, and to pick the no-internet toast text.
     */
    private final ArrayList<DVendor> _vendors;
    /**
     * Non-null only through the ActivityFilter constructor; onPostExecute treats null as meaning
     * the task was started from ActivityVendor.
     */
    private final AdapterFilters _adapter;
    private final DCollections _collections;
    /**
     * Written on the background thread in doInBackground and read in onProgressUpdate, where it
     * switches from adding build steps to showing the image count.
     */
    protected boolean _isDownloadingImages;
    /**
     * Number of image futures queued on the DBitmap.Executor during the build; becomes the dialog
     * maximum in the image phase.
     */
    protected int _numImages;
    private final DToggles _toggles;
    /**
     * During the build phase it is summed in onProgressUpdate from published increments; during
     * the image phase the finish callback increments it and the value is shown as is.
     */
    private int _progress;

    /**
     * Used from ActivityVendor with no vendors and no dialog of its own; on success the result
     * opens ActivityFilter.
     */
    public TaskBuildFilters(ActivityVendor inActivity) {
        super(NAME, inActivity);
        _adapter = null;
        _vendors = null;
        _collections = null;
        _toggles = inActivity._toggles;
    }

    /**
     * Used from ActivityFilter; on success the adapter receives the rebuilt filters, and the
     * toggles come from the caller rather than an activity field.
     */
    public TaskBuildFilters(ActivityFilter inActivity, AdapterFilters inAdapter, DToggles inToggles) {
        super(NAME, inActivity);
        _adapter = inAdapter;
        _vendors = null;
        _collections = null;
        _toggles = inToggles;
    }

    /**
     * Used from ActivityVendor with a dialog and vendors; on success the same dialog and the
     * collections are handed to TaskQueryVendors.
     */
    public TaskBuildFilters(ActivityVendor inActivity, SCDialogLoading inDialog, DCollections inCollections, ArrayList<DVendor> inVendors) {
        super(NAME, inActivity, inDialog);
        _vendors = inVendors;
        _adapter = null;
        _collections = inCollections;
        _toggles = inActivity._toggles;
    }

    /**
     * Walks item to talentGridHash to TALENT_GRID nodes, then each node's steps, keeping a DTalent
     * for each named step with a description, an icon and at least one perk hash. Returns null
     * when the item, grid hash, grid or nodes array is missing, or on any exception. Returns a
     * possibly empty list otherwise. When inSkipBasedOnExlusive is true, nodes with a non-empty
     * exlusiveWithNodes array are left out.
     */
    private static ArrayList<DTalent> getTalentsFromItem(String inItemHash, boolean inSkipBasedOnExlusive, Context inContext,
                                                         DMani inMani) {
        Log.i(TAG, "Getting talents from item [" + inItemHash + "]");

        try {
            ArrayList<DTalent> res = new ArrayList<>();
            JSONObject jItem = inMani.jQuery(DManiTable.INVENTORY_ITEM, inItemHash);
            if (!SCLog.e.ifNullLog(TAG, "TaskBuildFilters.getTalentsFromItem", "jItem", jItem)) {
                String talentGridHash = SCJSON.getLongAsString(jItem, "talentGridHash", TAG);
                if (!SCLog.e.ifNullLog(TAG, "TaskBuildFilters.getTalentsFromItem", "talentGridHash", talentGridHash)) {
                    JSONObject jNodes = inMani.jQuery(DManiTable.TALENT_GRID, talentGridHash);
                    if (!SCLog.e.ifNullLog(TAG, "TaskBuildFilters.getTalentsFromItem", "jNodes", jNodes)) {
                        JSONArray jaNodes = jNodes.getJSONArray("nodes");
                        if (!SCLog.e.ifNullLog(TAG, "TaskBuildFilters.getTalentsFromItem", "jaNodes", jaNodes)) {
                            for (int x = 0; x < jaNodes.length(); x++) {
                                JSONObject jNode = jaNodes.getJSONObject(x);
                                JSONArray jaExlusiveWithNodes = jNode.getJSONArray("exlusiveWithNodes");
                                if (!SCLog.e.ifNullLog(TAG, "TaskBuildFilters.getTalentsFromItem", "jaExlusiveWithNodes", jaExlusiveWithNodes)) {
                                    // A node counts as exclusive when its exlusiveWithNodes array
                                    // has any entry; the same flag is stored on each DTalent built
                                    // from the node.
                                    boolean exlusiveWithNodes = jaExlusiveWithNodes.length() != 0 ? true : false;
                                    if (!(inSkipBasedOnExlusive && exlusiveWithNodes)) {
                                        JSONArray jaSteps = jNode.getJSONArray("steps");
                                        if (!SCLog.e.ifNullLog(TAG, "TaskBuildFilters.getTalentsFromItem", "jaSteps", jaSteps)) {
                                            for (int step = 0; step < jaSteps.length(); step++) {
                                                JSONObject jStep = jaSteps.getJSONObject(step);
                                                // A step without a name is passed over and the loop
                                                // goes on to the next step, rather than failing the
                                                // whole item.
                                                String nodeStepName = SCJSON.getString(jStep, "nodeStepName", null);
                                                if (!SCLog.e.ifNullLog(TAG, "TaskBuildFilters.getTalentsFromItem", "nodeStepName", nodeStepName)) {
                                                    // Only the first space-separated word is compared,
                                                    // so "Upgrade Damage" is skipped while a name such
                                                    // as "Upgraded" would pass this check.
                                                    if (!nodeStepName.split(" ")[0].equals("Upgrade")) {
                                                        if (!nodeStepName.equals("Illumination") && !nodeStepName.equals("Attunement")) {
                                                            if (!nodeStepName.equals("Kinetic Damage") && !nodeStepName.equals("Void Damage")
                                                                    && !nodeStepName.equals("Solar Damage") && !nodeStepName.equals("Arc Damage")) {
                                                                JSONArray jaPerkHashes = jStep.getJSONArray("perkHashes");
                                                                // A step with an empty perkHashes array is skipped,
                                                                // while the other steps of the same node are still
                                                                // considered.
                                                                if (jaPerkHashes.length() != 0) {
                                                                    String nodeStepDescription = SCJSON.getString(jStep, "nodeStepDescription", null);
                                                                    String icon = SCJSON.getString(jStep, "icon", null);
                                                                    // A missing description or icon drops only this
                                                                    // step; the list still returns with the other steps.
                                                                    if (!SCLog.e.ifNullLog(TAG, "TaskBuildFilters.getTalentsFromItem", "nodeStepDescription", nodeStepDescription, "icon", icon)) {
                                                                        Log.i(TAG, "Step [" + nodeStepName + "] added");
                                                                        // The icon value is passed through DBitmap.appendURL
                                                                        // before being stored on the talent.
                                                                        res.add(new DTalent(nodeStepName, nodeStepDescription, DBitmap.appendURL(icon),
                                                                                exlusiveWithNodes));
                                                                    }
                                                                } else {
                                                                    Log.i(TAG, "Step [" + nodeStepName + "] skipped; no perk hash, probably a scope");
                                                                }
                                                            } else {
                                                                Log.i(TAG, "Step [" + nodeStepName + "] skipped; damage type");
                                                            }
                                                        } else {
                                                            Log.i(TAG, "Step [" + nodeStepName + "] skipped; either Illumination or Attunement");
                                                        }
                                                    } else {
                                                        Log.i(TAG, "Step [" + nodeStepName + "] skipped; upgrade node");
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        Log.i(TAG, "Node was exlusive and we're skipping those");
                                    }
                                }
                            }
                        } else {
                            // Each failed ifNullLog check in this chain replaces the list with
                            // null, which buildGunsmithCategory treats as a failure of the whole
                            // gunsmith filter.
                            res = null;
                        }
                    } else {
                        res = null;
                    }
                } else {
                    res = null;
                }
            } else {
                res = null;
            }
            return res;
        } catch (Exception e) {
            // getJSONArray and getJSONObject throw when a key is missing or has the wrong type, so
            // a node without exlusiveWithNodes, steps or perkHashes lands here and yields null.
            Log.e(TAG, "Bad JSON behavior or something", e);
        }
        return null;
    }

    /**
     * One runnable per weapon type. It writes its category into slot _index of the shared array,
     * so the final order is fixed by the index rather than by when the runnable finishes.
     */
    private static class GunsmithRunnable extends SCRunnables.IndexRunnable {

        private final SCExecutor _executor;
        private final Filter _filter;
        private final FilterCategory[] _filters;
        private final Context _context;
        private final TaskBuildFilters _task;
        private final DAPI.Type _type;
        private final String[] _hashes;

        public GunsmithRunnable(int inIndex, SCExecutor inExecutor, Filter inFilter, FilterCategory[] inFilters, Context inContext, TaskBuildFilters inTask, DAPI.Type inType, String... inHashes) {
            super(inIndex);
            _executor = inExecutor;
            _filter = inFilter;
            _filters = inFilters;
            _context = inContext;
            _task = inTask;
            _type = inType;
            _hashes = inHashes;
        }

        @Override
        public void run() {
            // Once another runnable has set FLAG_ERROR, this one neither builds nor publishes
            // progress.
            if (!_executor.FLAG_ERROR) {
                FilterCategory cat = buildGunsmithCategory(_filter._vendorName, _type, _context, _hashes);
                if (null == cat) {
                    // Setting the shared flag makes later runnables skip their work and makes
                    // buildGunsmith return null.
                    _executor.FLAG_ERROR = true;
                } else {
                    // Each runnable writes a distinct index; the lock is on the array shared by
                    // all nine.
                    synchronized (_filters) {
                        _filters[_index] = cat;
                    }
                }
                if (null != _task) {
                    // One step is published whether the build succeeded or failed, as long as the
                    // flag was clear at the start.
                    _task.publishProgress(1);
                }
            }
        }
    }

    /**
     * Collects talents from every given item hash into a HashSet, so talents that are equal under
     * DTalent's equals and hashCode appear once. Exclusive nodes are skipped by passing true. Each
     * call opens and closes its own DMani, so concurrent runnables do not share one. Returns null
     * as soon as any item yields null.
     */
    private static FilterCategory buildGunsmithCategory(String inVendorName, DAPI.Type inType, Context inContext, String... inHashes) {
        FilterCategory res = new FilterCategory(inVendorName, inType, NOT_USING_ONLYNEW, ONLY96_OFF, false, ENA_COMMON, false, false, false);
        DMani mani = new DMani(inContext);
        HashSet<DTalent> talents = new HashSet<>();
        for (String item : inHashes) {
            ArrayList<DTalent> itemTalents = getTalentsFromItem(item, true, inContext, mani);
            if (SCLog.e.ifNullLog(TAG, "buildGunsmithCategory", "itemTalents", itemTalents)
                    || itemTalents == null) {
                res = null;
                mani.close();
                return res;
            }
            talents.addAll(itemTalents);
        }
        res.addTalents(talents);
        mani.close();
        return res;
    }

    /**
     * Uses the same isRefreshingAndNotDisabled test that executeTask uses to submit runnables, so
     * this total becomes the dialog maximum for the build phase.
     */
    public static int countFilters(DToggles inToggles) {
        int res = 0;
        for (DMiniVendor vendor : inToggles.getVendors()) {
            if (vendor.isRefreshingAndNotDisabled()) {
                res += countFilter(vendor);
            }
        }
        return res;
    }

    /**
     * Steps one vendor is expected to publish. GUNSMITH gives 9, one per weapon runnable.
     * OUTFITTER and SHIPWRIGHT give 2. CRYPT_TOWER, CRYPT_REEF and CRYPT_TEMPLE give 8, one per
     * engram category.
     * Anything else gives 1. For example, gunsmith plus outfitter plus one other vendor sets a
     * maximum of 9 + 2 + 1 = 12.
     */
    private static int countFilter(DMiniVendor inVendor) {
        // Starts at 1 for vendors not listed below, including when findByHash returns null.
        int res = 1;
        DEnum.VHash hash = DEnum.VHash.findByHash(inVendor.getHash());
        if (hash != null) {
            switch (hash) {
                case GUNSMITH: {
                    res = 9;
                    break;
                }
                case OUTFITTER:
                case SHIPWRIGHT:
                    res = 2;
                    break;
                case CRYPT_TOWER:
                case CRYPT_REEF:
                case CRYPT_TEMPLE:
                    res = 8;
                    break;
            }
        }
        return res;
    }

    /**
     * Submits nine runnables with indices 0 to 8, matching both the array size and the SCExecutor
     * size, each with a single item hash. It then waits for all of them. On any error the Filter
     * becomes null; otherwise the nine categories are appended to _cats in index order.
     */
    private static Filter buildGunsmith(Filter outFilter, Context inContext, TaskBuildFilters inTask) {
        FilterCategory[] filters = new FilterCategory[9];
        SCExecutor executor = new SCExecutor(9);
        executor.submitAndAdd(new GunsmithRunnable(0, executor, outFilter, filters, inContext, inTask,
                DAPI.Type.WEAPON_HAND, "1793886019"));
        executor.submitAndAdd(new GunsmithRunnable(1, executor, outFilter, filters, inContext, inTask,
                DAPI.Type.WEAPON_AUTO, "2595349102"));
        executor.submitAndAdd(new GunsmithRunnable(2, executor, outFilter, filters, inContext, inTask,
                DAPI.Type.WEAPON_SCOUT, "1355112479"));
        executor.submitAndAdd(new GunsmithRunnable(3, executor, outFilter, filters, inContext, inTask,
                DAPI.Type.WEAPON_PULSE, "333480708"));
        executor.submitAndAdd(new GunsmithRunnable(4, executor, outFilter, filters, inContext, inTask,
                DAPI.Type.WEAPON_SNIPER, "2580843730"));
        executor.submitAndAdd(new GunsmithRunnable(5, executor, outFilter, filters, inContext, inTask,
                DAPI.Type.WEAPON_SHOTGUN, "2134555146"));
        executor.submitAndAdd(new GunsmithRunnable(6, executor, outFilter, filters, inContext, inTask,
                DAPI.Type.WEAPON_FUSION, "1831312581"));
        executor.submitAndAdd(new GunsmithRunnable(7, executor, outFilter, filters, inContext, inTask,
                DAPI.Type.WEAPON_MACHINE, "3904035637"));
        executor.submitAndAdd(new GunsmithRunnable(8, executor, outFilter, filters, inContext, inTask,
                DAPI.Type.WEAPON_ROCKET, "2214944729"));
        // Must finish before the array is read, since runnables fill its slots asynchronously.
        executor.waitForAllToFinishThenShutDown();

        if (executor.FLAG_ERROR) {
            outFilter = null;
        } else {
            Collections.addAll(outFilter._cats, filters);
        }
        return outFilter;
    }

    /**
     * Adds a SHIP and a VEHICLE category and publishes 2 in one step, matching countFilter for
     * SHIPWRIGHT.
     */
    private static Filter buildShipwright(Filter outFilter, TaskBuildFilters inTask) {
        outFilter._cats.add(new FilterCategory(outFilter._vendorName, DAPI.Type.SHIP, true, ONLY96_OFF, true, ENA_COMMON, ENA_UNCOMMON, false, false));
        outFilter._cats.add(new FilterCategory(outFilter._vendorName, DAPI.Type.VEHICLE, true, ONLY96_OFF, false, ENA_COMMON, false, false, false));
        if (inTask != null) {
            inTask.publishProgress(2);
        }
        return outFilter;
    }

    /**
     * Adds eight engram categories, three weapon and five armor, and publishes all 8 steps at once
     * after adding them.
     */
    private static Filter buildCryptarch(Filter outFilter, TaskBuildFilters inTask) {
        outFilter._cats.add(new FilterCategory(outFilter._vendorName, DAPI.Type.ENGRAM_PRIMARY, NOT_USING_ONLYNEW, ONLY96_OFF, false, false, false, true, false));
        outFilter._cats.add(new FilterCategory(outFilter._vendorName, DAPI.Type.ENGRAM_SPECIAL, NOT_USING_ONLYNEW, ONLY96_OFF, false, false, false, true, false));
        outFilter._cats.add(new FilterCategory(outFilter._vendorName, DAPI.Type.ENGRAM_HEAVY, NOT_USING_ONLYNEW, ONLY96_OFF, false, false, false, true, false));

        outFilter._cats.add(new FilterCategory(outFilter._vendorName, DAPI.Type.ENGRAM_HELMET, NOT_USING_ONLYNEW, ONLY96_OFF, false, false, false, true, false));
        outFilter._cats.add(new FilterCategory(outFilter._vendorName, DAPI.Type.ENGRAM_ARM, NOT_USING_ONLYNEW, ONLY96_OFF, false, false, false, true, false));
        outFilter._cats.add(new FilterCategory(outFilter._vendorName, DAPI.Type.ENGRAM_CHEST, NOT_USING_ONLYNEW, ONLY96_OFF, false, false, false, true, false));
        outFilter._cats.add(new FilterCategory(outFilter._vendorName, DAPI.Type.ENGRAM_LEG, NOT_USING_ONLYNEW, ONLY96_OFF, false, false, false, true, false));
        outFilter._cats.add(new FilterCategory(outFilter._vendorName, DAPI.Type.ENGRAM_CLASS, NOT_USING_ONLYNEW, ONLY96_OFF, false, false, false, true, false));
        if (inTask != null) {
            inTask.publishProgress(8);
        }
        return outFilter;
    }

    /**
     * The only-96 state comes from FilterCategory.getOnly96State with the first argument fixed to
     * true; one ARMOR category is added and 1 step published.
     */
    private static Filter buildExoticArmor96(Filter outFilter, TaskBuildFilters inTask, boolean inEnabled, boolean inWarn) {
        int o96 = FilterCategory.getOnly96State(true, inEnabled, inWarn);
        outFilter._cats.add(new FilterCategory(outFilter._vendorName, DAPI.Type.ARMOR, NOT_USING_ONLYNEW, o96, false, false, false, false, ENA_EXOTIC));
        if (inTask != null) {
            inTask.publishProgress(1);
        }
        return outFilter;
    }

    /**
     * Same shape as the exotic builder, but ENA_LEGENDARY is passed in the flag position before
     * the last and false in the last.
     */
    private static Filter buildLegendaryArmor96(Filter outFilter, TaskBuildFilters inTask, boolean inEnabled, boolean inWarn) {
        int o96 = FilterCategory.getOnly96State(true, inEnabled, inWarn);
        outFilter._cats.add(new FilterCategory(outFilter._vendorName, DAPI.Type.ARMOR, NOT_USING_ONLYNEW, o96, false, false, false, ENA_LEGENDARY, false));
        if (inTask != null) {
            inTask.publishProgress(1);
        }
        return outFilter;
    }

    /**
     * Adds an EMBLEM and a SHADER category and publishes 2, matching countFilter for OUTFITTER.
     */
    private static Filter buildOutfitter(Filter outFilter, TaskBuildFilters inTask) {
        outFilter._cats.add(new FilterCategory(outFilter._vendorName, DAPI.Type.EMBLEM, true, ONLY96_OFF, false, ENA_COMMON, ENA_UNCOMMON, ENA_RARE, false));
        outFilter._cats.add(new FilterCategory(outFilter._vendorName, DAPI.Type.SHADER, true, ONLY96_OFF, false, false, ENA_UNCOMMON, false, false));
        if (inTask != null) {
            inTask.publishProgress(2);
        }
        return outFilter;
    }

    /**
     * Dispatches on the vendor hash to a builder that adds categories and publishes progress. It
     * then hands the shared DBitmap.Executor to updateBitmaps; that executor's futures are counted
     * later as the image phase. A null result, which only the gunsmith branch can produce, is
     * returned without that step.
     */
    private static Filter buildFilter(DMiniVendor inVendor, Context inContext, DBitmap.Executor inExecutor, TaskBuildFilters inTask) {
        Filter res = new Filter(inVendor.getName(), inVendor.getHash(), inVendor.getLoc());
        DEnum.VHash hash = DEnum.VHash.findByHash(inVendor.getHash());
        if (hash != null) {
            switch (hash) {
                case GUNSMITH: {
                    res = buildGunsmith(res, inContext, inTask);
                    break;
                }
                case OUTFITTER: {
                    res = buildOutfitter(res, inTask);
                    break;
                }
                case CRYPT_TOWER:
                case CRYPT_REEF:
                case CRYPT_TEMPLE: {
                    res = buildCryptarch(res, inTask);
                    break;
                }
                // These vendors publish 1 through the armor builder, the same count countFilter's
                // default gives them.
                case VAN_SCOUT:
                case SPEAKER:
                    res = buildLegendaryArmor96(res, inTask, true, false);
                    break;
                case SHIPWRIGHT:
                    res = buildShipwright(res, inTask);
                    break;
                case AGENT_OF_THE_NINE: {
                    res = buildExoticArmor96(res, inTask, true, false);
                    break;
                }
                default: {
                    if (inTask != null) {
                        inTask.publishProgress(1);
                    }
                    break;
                }
            }
        }

        if (res == null) {
            res = null;
        } else {
            res.updateBitmaps(inExecutor, inContext, false, false);
        }

        return res;
    }

    /**
     * Without a task no progress is published.
     */
    private static Filter buildFilter(DMiniVendor inVendor, Context inContext, DBitmap.Executor inExecutor) {
        return buildFilter(inVendor, inContext, inExecutor, null);
    }

    /**
     * Submits one runnable per refreshing, enabled vendor. Each runnable reads the saved filter
     * unless a rebuild is requested, builds and saves it when the read gives null, and stores it
     * in _fMap under the vendor hash. Any build failure sets FLAG_ERROR, and the method then
     * returns null instead of a partial map.
     */
    public static DFilters executeTask(DBitmap.Executor inExecutor, final Context inContext, DToggles inToggles,
                                       final TaskBuildFilters inTask) {
        DFilters res = new DFilters();

        int numVendors = inToggles.countEnabledRefreshing();

        Collection<DMiniVendor> values = inToggles.getVendors();

        // Read once before any runnable starts, so every vendor in this run sees the same rebuild
        // decision.
        boolean f = SCPref.with(inContext).pref(DPVend.FLAG_REBUILD_FILTERS).compareAndSet(true, false, true);
        final boolean rebuildFilters = f;

        // Sized from countEnabledRefreshing, while the loop below filters with
        // isRefreshingAndNotDisabled.
        SCExecutor executor = new SCExecutor(numVendors);
        for (final DMiniVendor vendor : values) {
            if (vendor.isRefreshingAndNotDisabled()) {
                final DFilters filters = res;

                executor.submitAndAdd(new Runnable() {
                    @Override
                    public void run() {
                        /**
                         * Need to make sure some other runnable didn't set the error flag, in which case we bail.
                         */
                        if (!executor.FLAG_ERROR) {
                            Filter filter = null;
                            // When no rebuild is requested, a saved copy is tried first; a null
                            // read falls through to building.
                            if (!rebuildFilters) {
                                filter = Filter.fileRead(inExecutor, inContext, vendor.getHash());
                            }
                            if (null == filter) {
                                filter = buildFilter(vendor, inContext, inExecutor, inTask);
                                if (filter == null) {
                                    Log.e(TAG, "ERROR during filter build");
                                    executor.FLAG_ERROR = true;
                                    return;
                                }
                                // Only a successfully built filter is saved; cached ones are not
                                // written again.
                                filter.fileSave(inContext);
                            } else {
                                if (inTask != null) {
                                    // A cached filter publishes the same count a build would, so
                                    // the dialog still reaches the maximum from countFilters; for
                                    // example, a cached gunsmith adds 9 in one step.
                                    inTask.publishProgress(countFilter(vendor));
                                }
                            }
                            filters._fMap.put(vendor.getHash(), filter);
                        }
                    }
                });
            }
        }
        // All runnables must finish before the flag is checked, since any of them may set it.
        executor.waitForAllToFinishThenShutDown();
        if (executor.FLAG_ERROR) {
            res = null;
        }
        return res;
    }

    public static DFilters executeTask(DBitmap.Executor inExecutor, final Context inContext, DToggles inToggles) {
        return executeTask(inExecutor, inContext, inToggles, null);
    }

    @Override
    protected void onPreExecute() {
        // Cleared before the run so the maintenance branch in onPostExecute reflects only flags
        // set during this task.
        SCPref.with(_context).pref(DPFlag.MAINTENANCE).putBoolean(false);
        SCDialogLoading dialog = getDialog();
        dialog.setMessage(R.string.task_message_buildfilters);
        dialog.setDetail("Building Filters...");
        dialog.setIndeterminate(false);
        // For example, gunsmith plus outfitter gives a maximum of 11, which the published
        // increments 1×9 and 2 reach exactly.
        dialog.setMax(countFilters(_toggles));
        dialog.setCancelable(false);
        dialog.setProgress(0);
        showDialog();
    }

    /**
     * Runs two phases on the same counter. The first builds filters while onProgressUpdate sums
     * increments. The second resets _progress, flags the image phase and waits for every image
     * future, adding one per finished future. The result is returned only after images finish,
     * even when it is null.
     */
    @Override
    protected DFilters doInBackground(String... params) {
        _progress = 0;
        _isDownloadingImages = false;
        DBitmap.Executor executor = new DBitmap.Executor();
        DFilters res = executeTask(executor, _context, _toggles, this);
        _progress = 0;
        // Read after executeTask returns, when every vendor's updateBitmaps call has already
        // queued its work.
        _numImages = executor.getNumFutures();
        _isDownloadingImages = true;
        // With the flag now set, this update makes onProgressUpdate switch the maximum to
        // _numImages and the detail text, then show 0.
        publishProgress(_progress);
        executor.waitForAllToFinishThenShutDown(new SCExecutor.OnFinishedCallback() {
            @Override
            public void onFutureFinish() {
                publishProgress(++_progress);
            }
        });
        return res;
    }

    @Override
    protected void onProgressUpdate(Integer... inProgress) {
        // In the build phase the published value is an increment. In the image phase the value is
        // ignored, since _progress is already advanced by the finish callback.
        if (!_isDownloadingImages) {
            _progress += (inProgress)[0];
            Log.i(TAG, "Progress: " + Integer.toString(_progress));
        }
        SCDialogLoading dialog = getDialog();
        // Updates are dropped when the dialog is gone or hidden, while the counter keeps
        // advancing.
        if (dialog != null && dialog.isShowing()) {
            if (_isDownloadingImages) {
                dialog.setMax(_numImages);
                dialog.setDetail("Retrieving Images...");
            }
            dialog.setProgress(_progress);
        }
    }

    @Override
    protected void onPostExecute(DFilters result) {
        // On failure the dialog is closed and the first matching flag picks the message.
        // NO_INTERNET and TIMEOUT are cleared as they are read, MAINTENANCE and LEGACY are only
        // read, and anything else gets the generic filter error.
        if (null == result) {
            dismissDialog();
            if (SCPref.with(_context).pref(DPFlag.NO_INTERNET).compareAndSet(true, false)) {
                if (_vendors != null) {
                    Toast.makeText(_context, R.string.toast_internet_error, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(_context, R.string.toast_internet_error_tryagain, Toast.LENGTH_LONG).show();
                }
            } else if (SCPref.with(_context).pref(DPFlag.TIMEOUT).compareAndSet(true, false)) {
                Toast.makeText(_context,
                        R.string.toast_timeout_tryagain, Toast.LENGTH_LONG).show();
            } else if (SCPref.with(_context).pref(DPFlag.MAINTENANCE).getBoolean(false)) {
                // A null adapter means one of the ActivityVendor constructors was used, which is
                // why the cast holds.
                if (null == _adapter) {
                    ((ActivityVendor) getActivity()).updateMaint();
                } else {
                    Toast.makeText(_context, R.string.toast_maint_tryagain, Toast.LENGTH_LONG).show();
                }
            } else if (SCPref.with(_context).pref(DPFlag.LEGACY).getBoolean(false)) {
                ActivitySplash.logout(getActivity(), R.string.toast_legacy_error);
            } else {
                Toast.makeText(_context,
                        R.string.toast_unknown_error_filters, Toast.LENGTH_LONG).show();
            }
        } else {
            if (_vendors != null) {
                // The dialog is not dismissed here; TaskQueryVendors receives it and the built
                // filters.
                TaskQueryVendors task = new TaskQueryVendors((ActivityVendor) getActivity(),
                        _vendors, getDialog(), _collections, result);
                task.execute();
            } else {
                if (null != _adapter) {
                    // Reached only from ActivityFilter; the adapter takes the new filters before
                    // the dialog closes.
                    _adapter.resetFilters(result);
                }
                dismissDialog();
                // Started from ActivityVendor without vendors: opens ActivityFilter with the
                // toggles and the built filters, with request code DResponse.FILTERS.
                if (null == _adapter) {
                    Intent intent = new Intent(_context, ActivityFilter.class);
                    // The cast selects the Parcelable overload of putExtra for the toggles.
                    intent.putExtra(DGlobal.KEY_TOGGLES, (Parcelable) ((ActivityVendor) getActivity())._toggles);
                    intent.putExtra(DGlobal.KEY_FILTERS, result);
                    getActivity().startActivityForResult(intent, DResponse.FILTERS);
                }
            }
        }
    }
}
