/*
 * Stores download tasks and their chunks in two SQLite tables, "downloader" and "downloadChunk",
 * held in one static database that every instance shares. restoreTasks runs on the component
 * executor. It reads every task row, then resets, drops or renumbers each one, loads the chunk
 * lists and hands both maps to the registered StoreListener. Most writes are wrapped in runnables
 * passed to DownloadComponents.submit, so they return before the row changes. queryTask,
 * queryChunks, queryTasksByUrl, deleteTask and updateChunkCount touch the database on the caller's
 * thread. Methods open the database on demand through initDatabase, so callers need no separate
 * open step.
 */
package com.ss.android.socialbase.downloader.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.SparseArray;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.ss.android.socialbase.downloader.constants.DbConstants;
import com.ss.android.socialbase.downloader.downloader.DownloadCache;
import com.ss.android.socialbase.downloader.downloader.DownloadComponents;
import com.ss.android.socialbase.downloader.downloader.DownloadIdGenerator;
import com.ss.android.socialbase.downloader.model.DownloadChunk;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;
import com.ss.android.socialbase.downloader.utils.ExperimentFlags;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

@NBSInstrumented
public class DownloadStore extends IDownloadStore.Stub implements DownloadCache {

    /**
     * Receives the restored task and chunk maps from notifyListener. It stays null until
     * setListener is called, and while it is null the restore result is dropped.
     */
    StoreListener listener = null;
    /**
     * Set to true only by restoreTasks, and only when a Finisher was passed in, so calling reload
     * alone never makes isFinished return true.
     */
    private volatile boolean finished;

    /**
     * Static and volatile so that every instance and thread sees the same handle. It stays null
     * until initDatabase succeeds, and every method checks it before use.
     */
    private static volatile SQLiteDatabase database;

    /**
     * Wrappers that supply the compiled insert, update and delete statements for each table. They
     * are built only on the call that first opens the database, and they are null until then.
     */
    private Table downloaderTable;
    private Table chunkTable;

    /**
     * Uses double-checked locking on the class, so the database is opened once even when several
     * threads arrive at the same time.
     */
    private void initDatabase() {
        if (database == null) {
            synchronized (DownloadStore.class) {
                if (database == null) {
                    try {
                        SQLiteDatabase opened = DbHelper.getInstance().getWritableDatabase();
                        downloaderTable = new Table(opened, "downloader",
                                DbConstants.DOWNLOADER_COLUMNS,
                                DbConstants.DOWNLOADER_COLUMNS_TYPE
                        );
                        chunkTable = new Table(opened, "downloadChunk",
                                DbConstants.DOWNLOAD_CHUNK_COLUMNS,
                                DbConstants.DOWNLOAD_CHUNK_COLUMNS_TYPE);
                        // The handle is published only after both tables are built. If building
                        // either table throws, database stays null and the next call tries again
                        // from the start.
                        database = opened;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public DownloadStore() {

    }

    /**
     * Runs a full restore into fresh maps with no Finisher, so the listener is notified but
     * finished is left unchanged.
     */
    @Override
    public final void reload() {
        restoreTasks(null, null, null);
    }

    /**
     * Restores tasks on the executor. When tasks or chunks is null, a new map is used for it. The
     * filled maps reach the caller through the passed arrays, if any were given, and always
     * through the StoreListener.
     */
    @Override
    public final void restoreTasks(final SparseArray<DownloadInfo> tasks, final SparseArray<List<DownloadChunk>> chunks, final Finisher finisher) {
        try {
            Runnable run = new Runnable() {
                @Override
                public final void run() {
                    initDatabase();
                    // When the database cannot be opened, the run ends here, before the finally
                    // block below, so neither the Finisher nor the listener is called.
                    if (database == null) {
                        return;
                    }
                    SparseArray<DownloadInfo> infoMap = tasks == null ? new SparseArray<DownloadInfo>() : tasks;
                    SparseArray<List<DownloadChunk>> chunkMap = chunks == null ? new SparseArray<List<DownloadChunk>>()
                            : chunks;

                    Cursor cursor = null;
                    try {
                        // The id generator maps a task's url and savePath to the id that task
                        // should carry now. It is used below to find rows stored under a different
                        // id.
                        DownloadIdGenerator downloadCache = DownloadComponents.getIdGenerator();
                        // Keyed by the id the row is stored under, with the value's id already
                        // changed to the generated one. clearInvalidRows uses this map to rewrite
                        // those rows.
                        SparseArray<DownloadInfo> untouchedTaskMap = new SparseArray<DownloadInfo>();
                        // deleteIds and deposits are always filled together for the same rows, so
                        // both hold the same ids in the same order.
                        List<Integer> deleteIds = new ArrayList<Integer>();
                        List<DownloadInfo> deposits = new ArrayList<DownloadInfo>();
                        try {
                            SQLiteDatabase db = database;
                            // For any non-null handle this instanceof test holds, so the query
                            // goes through NBSSQLiteInstrumentation. The same pattern repeats for
                            // every database call in this class.
                            if (!(db instanceof SQLiteDatabase)) {
                                cursor = db.rawQuery("SELECT * FROM downloader", null);
                            } else {
                                cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) db, "SELECT * FROM downloader", null);
                            }
                            DownloadInfo info;
                            boolean shouldDelete;

                            while (cursor.moveToNext()) {
                                info = new DownloadInfo(cursor);
                                int status = info.getStatus();
                                // tasks left in one of these states are restored with status -5
                                shouldDelete = status == 4
                                        || status == 3
                                        || status == -1
                                        || status == 5
                                        || status == 8
                                        || ((status == 1 || status == 2) && info.getCurBytes() > 0);
                                // A row with status 4 (the value markPaused writes), 3, -1, 5 or 8
                                // becomes -5. A row with status 1 or 2 also becomes -5, but only
                                // if it has already downloaded some bytes.
                                if (shouldDelete) {
                                    info.setStatus(-5);
                                }

                                // The flag is reused from here on: it now means the row is
                                // dropped, and the status decision above no longer counts.
                                shouldDelete = false;
                                if (TextUtils.isEmpty(info.savePath) || TextUtils.isEmpty(info.name)) {
                                    shouldDelete = true;
                                } else {
                                    // Any row still at status 1 here had zero curBytes, because
                                    // one with bytes was moved to -5 above. For example, status 1
                                    // with curBytes 0 is dropped, while status 1 with curBytes 500
                                    // was moved to -5 and is then reset.
                                    if (info.getStatus() == 1 && info.getCurBytes() <= 0) {
                                        shouldDelete = true;
                                    } else if (info.getStatus() != -3
                                            && info.getStatus() != 11
                                            && !info.skipsReset()) {
                                        // Rows at -3 (the value markPendingRetry writes) and 11
                                        // keep their download data, as do rows whose skipsReset is
                                        // true. Every other kept row, including those just moved
                                        // to -5, is reset.
                                        info.resetDownloadData();
                                    }

                                    // Status 11 is moved to -5 only after the reset check, so
                                    // these rows keep their data yet restore as -5.
                                    if (info.getStatus() == 11) {
                                        info.setStatus(-5);
                                    }

                                    // The path check uses the status as adjusted above. Experiment
                                    // flag 33554432 decides the outcome: when it is on, the row is
                                    // dropped; when it is off, handlePathError is called and the
                                    // row is kept.
                                    if (DownloadUtils.hasPathError(info.getStatus(), info.savePath, info.name)) {
                                        if (!ExperimentFlags.isEnabled(33554432)) {
                                            info.handlePathError();
                                        } else {
                                            shouldDelete = true;
                                        }
                                    }
                                }
                                // A dropped row is queued both for file removal, through deposits,
                                // and for row deletion, through deleteIds. Neither happens until
                                // the cursor has been closed.
                                if (shouldDelete) {
                                    deleteIds.add(info.getId());
                                    deposits.add(info);
                                } else {
                                    // Example: a row stored as id 100 whose url and savePath now
                                    // generate 205 gets info.id = 205. It goes into
                                    // untouchedTaskMap under 100 and into infoMap under 205.
                                    // Without a generator, actualId stays 0 and each kept row
                                    // takes id 0.
                                    int expectedId = info.getId();
                                    int actualId = 0;
                                    if (downloadCache != null) {
                                        actualId = downloadCache.generate(info.url, info.savePath);
                                    }
                                    if (actualId != expectedId) {
                                        info.id = actualId;
                                        untouchedTaskMap.put(expectedId, info);
                                    }
                                    if (infoMap != null) {
                                        synchronized (infoMap) {
                                            infoMap.put(info.getId(), info);
                                        }
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        } finally {
                            // The cursor is closed before any row is deleted or rewritten, so it
                            // is never open while clearInvalidRows changes the same table.
                            DownloadUtils.closeQuietly(new Closeable[]{cursor});
                        }

                        // Files are removed only for dropped rows whose shouldDeleteFiles is true.
                        // Any error here is ignored so that the database cleanup below still runs.
                        try {
                            for (DownloadInfo bad : deposits) {
                                if (bad != null && bad.shouldDeleteFiles()) {
                                    DownloadUtils.deleteDownloadFiles(bad);
                                }
                            }
                        } catch (Throwable e) {

                        }
                        // Deletes the dropped rows, renumbers the remapped ones and fills
                        // chunkMap, all in one transaction. The pruning below then works on the
                        // resulting maps.
                        clearInvalidRows(deposits, deleteIds, untouchedTaskMap, infoMap, chunkMap);
                        if (infoMap != null) {
                            synchronized (infoMap) {
                                List<Integer> gone = new ArrayList<Integer>();
                                // Ids to remove are collected first and removed after the loop,
                                // because removing from a SparseArray while walking it by index
                                // would shift later entries.
                                for (int index = 0; index < infoMap.size(); index++) {
                                    int id = infoMap.keyAt(index);
                                    // Key 0 is never pruned. That is the key given to every kept
                                    // row when there is no id generator.
                                    if (id == 0) {
                                        continue;
                                    }
                                    DownloadInfo hollow = infoMap.get(id);
                                    // With experiment flag 8192 on, a task that cannot be restored
                                    // is still kept if its status is -3. With the flag off, every
                                    // task whose canRestore is false is removed, along with its
                                    // chunks.
                                    if (ExperimentFlags.isEnabled(8192)) {
                                        if (hollow == null ||
                                                hollow.canRestore())
                                            continue;

                                        if (hollow.getStatus() == -3)
                                            continue;

                                        gone.add(hollow.getId());
                                        chunkMap.remove(hollow.getId());
                                    } else {
                                        if (hollow == null || hollow.canRestore())
                                            continue;
                                        gone.add(hollow.getId());
                                        chunkMap.remove(hollow.getId());
                                    }
                                }
                                for (final Integer taskId : gone)
                                    infoMap.remove(taskId);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        // Runs even after a failure, so the Finisher and the listener always hear
                        // back once the database is open. They may then get partly filled maps.
                        if (finisher != null) {
                            finisher.onFinish();
                            finished = true;
                        }
                        notifyListener(infoMap, chunkMap);
                    }
                }

                // Does all restore writes in one transaction, taking the shared handle as the
                // lock. First it deletes the dropped rows, then it rewrites the renumbered rows
                // and their chunks, and last it loads the chunks of every kept task into chunkMap.
                private void clearInvalidRows(List<DownloadInfo> invalidTasks, List<Integer> badIds,
                                              SparseArray<DownloadInfo> repairMap,
                                              SparseArray<DownloadInfo> infoMap,
                                              SparseArray<List<DownloadChunk>> chunkMap) {
                    int mapSize = repairMap.size();
                    if (mapSize < 0) {
                        return;
                    }
                    if (database == null) {
                        return;
                    }

                    // Locking on the shared database object keeps other code that locks the same
                    // handle out of the transaction while it runs.
                    synchronized (database) {
                        try {
                            database.beginTransaction();
                            if (!invalidTasks.isEmpty()) {
                                // The global setting clear_invalid_task_error picks the delete
                                // form. When it is on, ids are taken from the DownloadInfo objects
                                // and compared as text. When it is off, ids come from badIds and
                                // are compared as numbers.
                                if (DownloadSettings.getGlobal().optBoolean("clear_invalid_task_error", false)) {
                                    String[] ids = new String[invalidTasks.size()];
                                    for (int index = 0; index < invalidTasks.size(); index++) {
                                        ids[index] = String.valueOf(invalidTasks.get(index).getId());
                                    }
                                    // one "?" placeholder per entry
                                    String whereClause = "CAST(_id AS TEXT) IN (" +
                                            new String(new char[invalidTasks.size() - 1]).replace("\0", "?,") + "?)";
                                    SQLiteDatabase db = database;
                                    if (!(db instanceof SQLiteDatabase)) {
                                        db.delete("downloader", whereClause, ids);
                                    } else {
                                        NBSSQLiteInstrumentation.delete((SQLiteDatabase) db, "downloader", whereClause, ids);
                                    }
                                    SQLiteDatabase chunkDb = database;
                                    if (!(chunkDb instanceof SQLiteDatabase)) {
                                        chunkDb.delete("downloadChunk", whereClause, ids);
                                    } else {
                                        NBSSQLiteInstrumentation.delete((SQLiteDatabase) chunkDb, "downloadChunk", whereClause, ids);
                                    }
                                } else {
                                    // badIds has the same size as invalidTasks, so this branch
                                    // also has at least one id and builds a placeholder list of
                                    // the same shape.
                                    String[] ids = new String[badIds.size()];
                                    for (int index = 0; index < badIds.size(); index++) {
                                        ids[index] = String.valueOf(badIds.get(index));
                                    }
                                    String whereClause = "_id IN (" +
                                            new String(new char[badIds.size() - 1]).replace("\0", "?,") + "?)";
                                    SQLiteDatabase db = database;
                                    if (!(db instanceof SQLiteDatabase)) {
                                        db.delete("downloader", whereClause, ids);
                                    } else {
                                        NBSSQLiteInstrumentation.delete((SQLiteDatabase) db, "downloader", whereClause, ids);
                                    }
                                    SQLiteDatabase chunkDb = database;
                                    if (!(chunkDb instanceof SQLiteDatabase)) {
                                        chunkDb.delete("downloadChunk", whereClause, ids);
                                    } else {
                                        NBSSQLiteInstrumentation.delete((SQLiteDatabase) chunkDb, "downloadChunk", whereClause, ids);
                                    }
                                }
                            }
                            // Each renumbered row is deleted under its old id and inserted again
                            // under its new one. This moves the task in place without touching
                            // rows that are already stored under the new id.
                            for (int i = 0; i < mapSize; i++) {
                                int id = repairMap.keyAt(i);
                                DownloadInfo info = repairMap.get(id);
                                SQLiteDatabase db = database;
                                if (!(db instanceof SQLiteDatabase)) {
                                    db.delete("downloader", "_id = ?", new String[]{String.valueOf(id)});
                                } else {
                                    NBSSQLiteInstrumentation.delete((SQLiteDatabase) db, "downloader", "_id = ?", new String[]{String.valueOf(id)});
                                }
                                // The keys must match the downloader column names, because the row
                                // is rebuilt from scratch and any column left out is stored as its
                                // default.
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("_id", info.id);
                                contentValues.put("url", info.url);
                                contentValues.put("savePath", info.savePath);
                                contentValues.put("tempPath", info.tempPath);
                                contentValues.put("name", info.name);
                                contentValues.put("chunkCount", info.chunkCount);
                                contentValues.put("status", info.getStatus());
                                contentValues.put("curBytes", info.getCurBytes());
                                contentValues.put("totalBytes", info.totalBytes);
                                contentValues.put("eTag", info.eTag);
                                contentValues.put("onlyWifi", info.onlyWifi ? 1 : 0);
                                contentValues.put("force", info.force ? 1 : 0);
                                contentValues.put("retryCount", info.retryCount);
                                contentValues.put("extra", info.extra);
                                contentValues.put("mimeType", info.mimeType);
                                contentValues.put("title", info.title);
                                contentValues.put("notificationEnable", info.notificationEnable ? 1 : 0);
                                contentValues.put("notificationVisibility", info.notificationVisibility);
                                contentValues.put("isFirstDownload", info.isFirstDownload ? 1 : 0);
                                contentValues.put("isFirstSuccess", info.isFirstSuccess ? 1 : 0);
                                contentValues.put("needHttpsToHttpRetry", info.needHttpsToHttpRetry ? 1 : 0);
                                contentValues.put("downloadTime", info.downloadTime);
                                contentValues.put("packageName", info.packageName);
                                contentValues.put("md5", info.md5);
                                contentValues.put("retryDelay", info.retryDelay ? 1 : 0);
                                contentValues.put("curRetryTime", info.curRetryTime);
                                contentValues.put("retryDelayStatus", info.retryDelayStatus - 1);
                                contentValues.put("defaultHttpServiceBackUp", info.defaultHttpServiceBackUp ? 1 : 0);
                                contentValues.put("chunkRunnableReuse", info.chunkRunnableReuse ? 1 : 0);
                                contentValues.put("retryDelayTimeArray", info.retryDelayTimeArray);
                                contentValues.put("chunkDowngradeRetry", info.chunkDowngradeRetry ? 1 : 0);
                                contentValues.put("backUpUrlsStr", info.getBackUpUrlsStr());
                                contentValues.put("backUpUrlRetryCount", info.backUpUrlRetryCount);
                                contentValues.put("realDownloadTime", info.realDownloadTime);
                                contentValues.put("retryScheduleMinutes", info.retryScheduleMinutes);
                                contentValues.put("independentProcess", info.independentProcess ? 1 : 0);
                                contentValues.put("auxiliaryJsonobjectString", info.getAuxiliaryJsonobjectString());
                                contentValues.put("iconUrl", info.iconUrl);
                                contentValues.put("appVersionCode", info.appVersionCode);
                                SQLiteDatabase insertDb = database;
                                if (!(insertDb instanceof SQLiteDatabase)) {
                                    insertDb.insert("downloader", null, contentValues);
                                } else {
                                    NBSSQLiteInstrumentation.insert((SQLiteDatabase) insertDb, "downloader", null, contentValues);
                                }

                                // Chunk rows are moved only for tasks with more than one chunk.
                                // They are read under the old id, deleted, and inserted again with
                                // the new id so that they follow the task.
                                if (info.chunkCount > 1) {
                                    List<DownloadChunk> chunks = queryChunks(id);
                                    if (chunks.size() > 0) {
                                        SQLiteDatabase chunkDb = database;
                                        if (!(chunkDb instanceof SQLiteDatabase)) {
                                            chunkDb.delete("downloadChunk", "_id = ?", new String[]{String.valueOf(id)});
                                        } else {
                                            NBSSQLiteInstrumentation.delete((SQLiteDatabase) chunkDb, "downloadChunk", "_id = ?", new String[]{String.valueOf(id)});
                                        }
                                        for (DownloadChunk chunk : chunks) {
                                            // Sets the chunk's id to the task's new id before the
                                            // values are built, so each inserted chunk row points
                                            // at the renamed task.
                                            chunk.id = info.getId();
                                            SQLiteDatabase chunkInsertDb = database;
                                            ContentValues chunkValues = new ContentValues();
                                            chunkValues.put("_id", chunk.id);
                                            chunkValues.put("chunkIndex", chunk.chunkIndex);
                                            chunkValues.put("startOffset", chunk.startOffset);
                                            chunkValues.put("curOffset", chunk.getCurOffset());
                                            chunkValues.put("endOffset", chunk.endOffset);
                                            chunkValues.put("chunkContentLen", chunk.chunkContentLen);
                                            chunkValues.put("hostChunkIndex", chunk.getHostChunkIndex());
                                            if (!(chunkInsertDb instanceof SQLiteDatabase)) {
                                                chunkInsertDb.insert("downloadChunk", null, chunkValues);
                                            } else {
                                                NBSSQLiteInstrumentation.insert((SQLiteDatabase) chunkInsertDb, "downloadChunk", null, chunkValues);
                                            }
                                        }
                                    }
                                }
                            }
                            // Runs after every rename, so the chunk lists are read under the final
                            // ids. Only non-empty lists are put into chunkMap, which means a task
                            // with no chunk rows has no entry.
                            if (infoMap != null && chunkMap != null) {
                                synchronized (infoMap) {
                                    int taskCount = infoMap.size();
                                    for (int index = 0; index < taskCount; index++) {
                                        int taskId = infoMap.valueAt(index).getId();
                                        List<DownloadChunk> chunks = DownloadUtils.normalizeChunks(queryChunks(taskId));
                                        if (chunks != null && chunks.size() > 0) {
                                            chunkMap.put(taskId, chunks);
                                        }
                                    }
                                }
                            }
                            // Any throw before this line skips it, and the finally block then ends
                            // the transaction without success. SQLite then rolls back every delete
                            // and insert made above as one unit.
                            database.setTransactionSuccessful();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        } finally {
                            endTransactionQuietly();
                        }
                    }
                }
            };
            // If no executor is configured, the restore never runs, and neither the Finisher nor
            // the listener is called.
            Executor executor = DownloadComponents.getExecutor();
            if (executor != null) {
                executor.execute(run);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Because queryTask returns null on any database error, a failed lookup here reads as "not
     * stored".
     */
    @Override
    public final boolean contains(int id) {
        try {
            return queryTask(id) != null;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads on the caller's thread and builds a DownloadInfo from the first matching row only. It
     * returns null when the database is closed, when no row matches, or when the query fails.
     */
    @Override
    public final DownloadInfo queryTask(int id) {
        initDatabase();
        if (database != null) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = database;
                String sql = String.format("SELECT * FROM %s WHERE %s = ?", "downloader", "_id");
                String[] args = new String[]{Integer.toString(id)};
                cursor = !(db instanceof SQLiteDatabase) ? db.rawQuery(sql, args)
                        : NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) db, sql, args);
                if (cursor.moveToNext()) {
                    return new DownloadInfo(cursor);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DownloadUtils.closeQuietly(new Closeable[]{cursor});
            }
        }
        return null;
    }

    /**
     * Returns null for any id. Lookups from the database go through queryTask instead.
     */
    @Override
    public final DownloadInfo findTask(int id) {
        return null;
    }

    @Override
    public final List<DownloadInfo> queryByName(String name) {
        return null;
    }

    @Override
    public final List<DownloadInfo> queryByPath(String path) {
        return null;
    }

    @Override
    public final List<DownloadInfo> queryByTag(String tag) {
        return null;
    }

    /**
     * Reads on the caller's thread. Because the loop returns after adding its first row, the list
     * holds at most one task, and it is empty when nothing matches or the query fails.
     */
    @Override
    public final List<DownloadInfo> queryTasksByUrl(String url) {

        initDatabase();
        List<DownloadInfo> entries = new ArrayList<DownloadInfo>();

        if (database != null) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = database;
                String sql = String.format("SELECT * FROM %s WHERE %s = ?", "downloader", "url");
                String[] args = new String[]{url};
                cursor = !(db instanceof SQLiteDatabase) ? db.rawQuery(sql, args)
                        : NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) db, sql, args);

                while (cursor.moveToNext()) {
                    entries.add(new DownloadInfo(cursor));
                    return entries;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DownloadUtils.closeQuietly(new Closeable[]{cursor});
            }
        }
        return entries;
    }

    /**
     * Reads on the caller's thread and returns every chunk row stored under the task id, in the
     * order the cursor returns them. The list is never null, only empty when the database is
     * closed or the query fails.
     */
    @Override
    public final List<DownloadChunk> queryChunks(int id) {
        List<DownloadChunk> entries = new ArrayList<DownloadChunk>();
        initDatabase();
        if (database != null) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = database;
                String sql = String.format("SELECT * FROM %s WHERE %s = ?", "downloadChunk", "_id");
                String[] args = new String[]{Integer.toString(id)};
                cursor = !(db instanceof SQLiteDatabase) ? db.rawQuery(sql, args)
                        : NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) db, sql, args);
                while (cursor.moveToNext()) {
                    entries.add(new DownloadChunk(cursor));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                DownloadUtils.closeQuietly(new Closeable[]{cursor});
            }
        }
        return entries;
    }

    /**
     * Submits the delete as a task, so the chunks are still present when this method returns.
     * Nothing is submitted if the database or chunk table is missing.
     */
    @Override
    public final void deleteChunks(final int id) {
        initDatabase();
        if (database != null && chunkTable != null) {
            DownloadComponents.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        SQLiteStatement statement = chunkTable.getDeleteStatement();
                        executeDelete(id, statement);
                    } catch (Throwable e) {
                        e.printStackTrace();

                    }
                }
            });
        }
    }

    /**
     * Submits the insert as a task, with the same null checks as deleteChunks. The chunk's fields
     * are read when the task runs, not when this method is called.
     */
    @Override
    public final void insertChunk(final DownloadChunk chunk) {
        initDatabase();
        if (database != null && chunkTable != null) {
            DownloadComponents.submit(new Runnable() {
                @Override
                public void run() {

                    try {
                        SQLiteStatement statement = chunkTable.getInsertStatement();
                        bindAndInsertChunk(chunk, statement);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * The compiled statement is shared, so binding the key and executing must happen under one
     * lock. Otherwise another thread could rebind the key between the two steps.
     */
    private static void executeDelete(int trueKey, SQLiteStatement statement) {
        if (statement == null) {
            return;
        }

        try {
            synchronized (statement) {
                statement.bindLong(1, trueKey);
                statement.execute();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds seven values under the statement's lock and inserts them: task id, chunk index, start
     * offset, current offset, end offset, content length and host chunk index. They must follow
     * the column order of the chunk insert statement.
     */
    static void bindAndInsertChunk(DownloadChunk chunk, SQLiteStatement cursor) {
        if (chunk == null || cursor == null) {
            return;
        }
        try {
            synchronized (cursor) {
                // bindIndex is reset to 0 on the chunk itself, so each bind call below uses the
                // next parameter position, from 1 to 7.
                chunk.bindIndex = 0;
                if (cursor != null) {
                    cursor.clearBindings();
                    cursor.bindLong(++chunk.bindIndex, chunk.id);
                    cursor.bindLong(++chunk.bindIndex, chunk.chunkIndex);
                    cursor.bindLong(++chunk.bindIndex, chunk.startOffset);
                    cursor.bindLong(++chunk.bindIndex, chunk.getCurOffset());
                    cursor.bindLong(++chunk.bindIndex, chunk.endOffset);
                    cursor.bindLong(++chunk.bindIndex, chunk.chunkContentLen);
                    cursor.bindLong(++chunk.bindIndex, chunk.getHostChunkIndex());
                }
                cursor.executeInsert();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes to the same asynchronous insert as insertChunk. It does not check whether the chunk is
     * already stored.
     */
    @Override
    public final void saveChunk(final DownloadChunk chunk) {
        insertChunk(chunk);
    }

    /**
     * Writes the new curOffset for one chunk through a submitted task. Calls with download id 0, a
     * negative chunk index or a negative offset are dropped; for example, chunkIndex -1 never
     * reaches the database.
     */
    @Override
    public final void updateChunkOffset(final int downloadId, final int chunkIndex, final long offset) {
        initDatabase();
        if (downloadId == 0 || chunkIndex < 0 || offset < 0) {
            return;
        }
        if (database == null || chunkTable == null) {
            return;
        }
        DownloadComponents.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteStatement statement = chunkTable.getUpdateStatement();
                    // The shared update statement serves only as a lock here; the write itself
                    // goes through an update with "_id" and "chunkIndex" as its where-clause
                    // arguments.
                    synchronized (statement) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("curOffset", offset);
                        SQLiteDatabase db = database;
                        String[] args = new String[]{Integer.toString(downloadId), Integer.toString(chunkIndex)};
                        if (!(db instanceof SQLiteDatabase)) {
                            db.update("downloadChunk", contentValues, "_id = ? AND chunkIndex = ?", args);
                        } else {
                            NBSSQLiteInstrumentation.update((SQLiteDatabase) db, "downloadChunk", contentValues,
                                    "_id = ? AND chunkIndex = ?", args);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Like updateChunkOffset, but it also matches on hostChunkIndex, which must not be negative. A
     * call changes only the row with exactly that task, chunk index and host index.
     */
    @Override
    public final void updateHostChunkOffset(final int downloadId, final int chunkIndex, final int hostChunkIndex, final long offset) {
        initDatabase();
        if (downloadId == 0 || chunkIndex < 0 || hostChunkIndex < 0 || offset < 0) {
            return;
        }
        if (database == null || chunkTable == null) {
            return;
        }
        DownloadComponents.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteStatement statement = chunkTable.getUpdateStatement();
                    synchronized (statement) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("curOffset", offset);
                        SQLiteDatabase db = database;
                        String[] args = new String[]{Integer.toString(downloadId), Integer.toString(chunkIndex), Integer.toString(hostChunkIndex)};
                        if (!(db instanceof SQLiteDatabase)) {
                            db.update("downloadChunk", contentValues,
                                    "_id = ? AND chunkIndex = ? AND hostChunkIndex = ?", args);
                        } else {
                            NBSSQLiteInstrumentation.update((SQLiteDatabase) db, "downloadChunk", contentValues,
                                    "_id = ? AND chunkIndex = ? AND hostChunkIndex = ?", args);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Renumbers one chunk from oldIndex to newIndex through a submitted task. Equal indexes, a
     * negative newIndex, a negative hostChunkIndex and download id 0 are dropped; oldIndex is not
     * range-checked.
     */
    @Override
    public final void updateChunkIndex(final int downloadId, final int oldIndex, final int hostChunkIndex, final int newIndex) {
        initDatabase();
        if (downloadId == 0 || hostChunkIndex < 0 || newIndex == oldIndex || newIndex < 0) {
            return;
        }
        if (database == null || chunkTable == null) {
            return;
        }
        DownloadComponents.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteStatement statement = chunkTable.getUpdateStatement();
                    synchronized (statement) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("chunkIndex", newIndex);
                        SQLiteDatabase db = database;
                        String[] args = new String[]{Integer.toString(downloadId), Integer.toString(oldIndex), Integer.toString(hostChunkIndex)};
                        if (!(db instanceof SQLiteDatabase)) {
                            db.update("downloadChunk", contentValues,
                                    "_id = ? AND chunkIndex = ? AND hostChunkIndex = ?", args);
                        } else {
                            NBSSQLiteInstrumentation.update((SQLiteDatabase) db, "downloadChunk", contentValues,
                                    "_id = ? AND chunkIndex = ? AND hostChunkIndex = ?", args);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs the downloader update statement under its lock. bindValues fills the column values
     * first, and then the id is bound last.
     */
    private static void replaceTask(DownloadInfo info, SQLiteStatement cursor) {
        if (info == null || cursor == null) {
            return;
        }
        try {
            synchronized (cursor) {
                info.bindValues(cursor);
                // the id goes into the WHERE argument after all bound columns
                cursor.bindLong(info.bindValueCount + 1, info.getId());
                cursor.execute();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the new chunk count on the caller's thread and returns null in every case. It does
     * not read the row back.
     */
    @Override
    public final DownloadInfo updateChunkCount(int downloadId, int count) {
        initDatabase();

        if (database == null) {
            return null;
        }
        DownloadInfo entry = null;
        try {
            // Waits only while this same thread holds the database lock. It sleeps at most ten
            // times, for about 50 ms in all, and then writes anyway.
            int tries = 10;
            while (database.isDbLockedByCurrentThread() && --tries >= 0) {
                try {
                    Thread.sleep(5L);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("chunkCount", count);
            SQLiteDatabase db = database;
            String[] args = new String[]{Integer.toString(downloadId)};
            if (!(db instanceof SQLiteDatabase)) {
                db.update("downloader", contentValues, "_id = ? ", args);
            } else {
                NBSSQLiteInstrumentation.update((SQLiteDatabase) db, "downloader", contentValues, "_id = ? ", args);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return entry;
    }

    /**
     * Submits the insert as its own task, so a row saved through upsertTask appears later than the
     * upsert itself.
     */
    private void enqueueInsert(final DownloadInfo info) {
        initDatabase();
        if (database != null && downloaderTable != null) {
            DownloadComponents.submit(new Runnable() {
                @Override
                public void run() {

                    try {
                        SQLiteStatement statement = downloaderTable.getInsertStatement();
                        bindAndInsertTask(info, statement);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Holds the statement's lock while bindValues fills the parameters and the insert runs, so
     * another thread sharing the statement cannot mix in its own values.
     */
    private static void bindAndInsertTask(DownloadInfo info, SQLiteStatement cursor) {
        if (info == null || cursor == null) {
            return;
        }
        try {
            synchronized (cursor) {
                info.bindValues(cursor);
                cursor.executeInsert();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true once the write has been submitted, not once it has landed; it returns false
     * only for a null task or an unopened database.
     */
    @Override
    public final boolean saveTask(final DownloadInfo info) {
        initDatabase();
        if (info == null || database == null) {
            return false;
        }
        DownloadComponents.submit(new Runnable() {
            @Override
            public void run() {
                upsertTask(info);
            }
        });
        return true;
    }

    /**
     * Synchronized on the instance, so it never runs at the same time as clearTables. It picks
     * insert or update by checking whether the id is already stored.
     */
    private synchronized void upsertTask(DownloadInfo info) {
        if (info == null) {
            return;
        }
        try {
            // A stored row is updated in place through the shared update statement. A new id is
            // handed to enqueueInsert, which submits one more task.
            if (!contains(info.getId())) {
                enqueueInsert(info);
            } else {
                if (downloaderTable == null) {
                    return;
                }
                try {
                    SQLiteStatement statement = downloaderTable.getUpdateStatement();
                    replaceTask(info, statement);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the transaction only if one is open, so it can be called in finally blocks whether or
     * not beginTransaction succeeded.
     */
    private static void endTransactionQuietly() {
        try {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes on the caller's thread. executeDelete catches its own errors, so true means only
     * that the delete was attempted. It returns false when the database or table is missing.
     */
    @Override
    public final boolean deleteTask(int downloadId) {
        initDatabase();
        if (database != null && downloaderTable != null) {
            try {
                executeDelete(downloadId, downloaderTable.getDeleteStatement());
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Submits one task that deletes the task row and then submits the chunk deletion. It always
     * returns true, before either delete has run.
     */
    @Override
    public final boolean removeTask(final int downloadId) {
        DownloadComponents.submit(new Runnable() {
            @Override
            public void run() {
                deleteTask(downloadId);
                deleteChunks(downloadId);
            }
        });
        return true;
    }

    /**
     * Does nothing if the database cannot be opened. Otherwise it submits clearTables and returns
     * at once.
     */
    @Override
    public final void clearAll() {
        initDatabase();
        if (database == null) {
            return;
        }
        DownloadComponents.submit(new Runnable() {
            @Override
            public void run() {
                clearTables();
            }
        });
    }

    /**
     * Empties both tables in one transaction, so they are either both cleared or both left as they
     * were. It holds the instance lock that upsertTask also takes.
     */
    private synchronized void clearTables() {
        try {
            database.beginTransaction();
            SQLiteDatabase db = database;
            if (!(db instanceof SQLiteDatabase)) {
                db.delete("downloader", null, null);
            } else {
                NBSSQLiteInstrumentation.delete((SQLiteDatabase) db, "downloader", null, null);
            }
            SQLiteDatabase chunkDb = database;
            if (!(chunkDb instanceof SQLiteDatabase)) {
                chunkDb.delete("downloadChunk", null, null);
            } else {
                NBSSQLiteInstrumentation.delete((SQLiteDatabase) chunkDb, "downloadChunk", null, null);
            }
            database.setTransactionSuccessful();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            endTransactionQuietly();
        }
    }

    /**
     * Marks the task with status 3 and records the total size and eTag. The name is replaced only
     * when remoteFileName is non-empty. It returns null; the write is asynchronous through
     * updateTaskValues.
     */
    @Override
    public final DownloadInfo updateTotalBytesAndEtag(int downloadId, long totalBytes, String eTag, String remoteFileName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", 3);
        contentValues.put("totalBytes", totalBytes);
        contentValues.put("eTag", eTag);
        if (!TextUtils.isEmpty(remoteFileName)) {
            contentValues.put("name", remoteFileName);
        }
        updateTaskValues(downloadId, contentValues);
        return null;
    }

    /**
     * Writes status 4 and the current byte count. Like the other mark methods, it returns null at
     * once while the write runs later.
     */
    @Override
    public final DownloadInfo markPaused(int downloadId, long currentBytes) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", 4);
        contentValues.put("curBytes", currentBytes);
        updateTaskValues(downloadId, contentValues);

        return null;
    }

    /**
     * Writes status -1 and the byte count. isFirstDownload is cleared only when some bytes were
     * received; for example, currentBytes 0 leaves that flag as stored.
     */
    @Override
    public final DownloadInfo markFailed(int downloadId, long currentBytes) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", -1);
        contentValues.put("curBytes", currentBytes);
        if (currentBytes > 0) {
            contentValues.put("isFirstDownload", 0);
        }
        updateTaskValues(downloadId, contentValues);
        return null;
    }

    /**
     * Writes status 5 and clears isFirstDownload; the byte count is left as stored.
     */
    @Override
    public final DownloadInfo markCompleted(int downloadId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", 5);
        contentValues.put("isFirstDownload", 0);
        updateTaskValues(downloadId, contentValues);
        return null;
    }

    /**
     * Writes status -3 with the byte count and clears both isFirstDownload and isFirstSuccess.
     * Status -3 is the value restoreTasks keeps without resetting the download data.
     */
    @Override
    public final DownloadInfo markPendingRetry(int downloadId, long currentBytes) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", -3);
        contentValues.put("curBytes", currentBytes);
        contentValues.put("isFirstDownload", 0);
        contentValues.put("isFirstSuccess", 0);
        updateTaskValues(downloadId, contentValues);
        return null;
    }

    /**
     * Writes status -2 and the byte count, leaving the other columns as stored.
     */
    @Override
    public final DownloadInfo markRetryFailed(int downloadId, long currentBytes) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", -2);
        contentValues.put("curBytes", currentBytes);
        updateTaskValues(downloadId, contentValues);
        return null;
    }

    /**
     * Writes status -4 and the byte count, leaving the other columns as stored.
     */
    @Override
    public final DownloadInfo markStalled(int downloadId, long currentBytes) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", -4);
        contentValues.put("curBytes", currentBytes);
        updateTaskValues(downloadId, contentValues);
        return null;
    }

    /**
     * Writes status 1 only. On the next restore, a row still at 1 with no bytes is dropped.
     */
    @Override
    public final DownloadInfo markWaiting(int downloadId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", 1);
        updateTaskValues(downloadId, contentValues);
        return null;
    }

    /**
     * Writes status -7 only.
     */
    @Override
    public final DownloadInfo markInvalid(int downloadId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", -7);
        updateTaskValues(downloadId, contentValues);
        return null;
    }

    @Override
    public final boolean isRecovering() {
        return false;
    }

    /**
     * Reflects only restores run with a Finisher; see the field comment above.
     */
    @Override
    public final boolean isFinished() {
        return finished;
    }

    /**
     * Submits a delete of every stored chunk for the task, then one insert per chunk and per
     * sub-chunk. Each of these is its own task, so none has run when this method returns.
     */
    @Override
    public final void replaceChunks(final int downloadId, final List<DownloadChunk> chunkList) {
        try {
            deleteChunks(downloadId);
            if (chunkList != null) {
                for (DownloadChunk chunk : chunkList) {
                    if (chunk != null) {
                        insertChunk(chunk);
                        if (chunk.hasSubChunks()) {
                            for (DownloadChunk subChunk : chunk.subChunks) {
                                insertChunk(subChunk);
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Shared by every mark method. The ContentValues object is captured by the task, so the caller
     * must not change it after the call.
     */
    private void updateTaskValues(final int id, final ContentValues contentValues) {
        initDatabase();
        if (database == null) {
            return;
        }
        DownloadComponents.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits as updateChunkCount does, at most ten 5 ms sleeps, and only while the
                    // worker thread itself holds the database lock.
                    int tries = 10;
                    while (database.isDbLockedByCurrentThread() && --tries >= 0) {
                        try {
                            Thread.sleep(5);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        SQLiteDatabase db = database;
                        String[] args = new String[]{String.valueOf(id)};
                        if (!(db instanceof SQLiteDatabase)) {
                            db.update("downloader", contentValues, "_id = ? ", args);
                        } else {
                            NBSSQLiteInstrumentation.update((SQLiteDatabase) db, "downloader", contentValues, "_id = ? ", args);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public final void setListener(StoreListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onChunksUpdated(int downloadId, List<DownloadChunk> chunks) {

    }

    /**
     * Copies both sparse arrays into HashMaps before calling onLoaded. Any error in the copy or in
     * the listener is swallowed, so the restore run ends normally.
     */
    public final void notifyListener(SparseArray<DownloadInfo> infoMap,
                                     SparseArray<List<DownloadChunk>> chunkMap) {
        try {
            HashMap<Integer, DownloadInfo> tasks = DownloadUtils.toHashMap(infoMap);
            HashMap<Integer, List<DownloadChunk>> chunks = DownloadUtils.toHashMap(chunkMap);
            if (listener != null) {
                listener.onLoaded(tasks, chunks);
            }
        } catch (Throwable e) {

        }
    }

    @Override
    public final void onTaskUpdated(DownloadInfo info) {

    }
}
