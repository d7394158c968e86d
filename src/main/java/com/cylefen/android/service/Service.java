/*
 * Client for a remote notification service, used as one shared instance. Each request method
 * builds RequestParams (usually a userID from Preferences plus its own fields), appends an action
 * name to baseURL, and runs an AsyncDownload on a new Thread. The result is handled in an
 * overridden onPostExecute. Fetches write successful raw responses to FileCache files; on failure
 * they call showNetworkError and fall back to the cached file. Requests share the notifications
 * list, the updateCount counter that drives every registered progress bar, and the loggingIn flag,
 * which checkLogin sets to hold back getNotifications and listener callbacks until its response
 * arrives.
 */
package com.cylefen.android.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.cylefen.android.FileCache;
import com.cylefen.android.Preferences;
import com.loopj.android.http.AsyncDownload;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;
import com.versico.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class Service {

    /**
     * Compile-time switch read by setAPIEndPoint; when true, every request goes to devApiEndpoint
     * instead of apiEndpoint.
     */
    public static final boolean TESTING = false;

    /**
     * singleton instance
     */
    private static Service instance = null;

    /**
     * Creates the instance on the first call and keeps the Context passed then; Contexts passed on
     * later calls are not used.
     */
    public static Service getInstance(Context app) {
        if (instance == null) {
            instance = new Service(app);
        }
        return  instance;
    }

    /**
     * Production prefix, which the JVM system property service.apiEndpoint replaces when set. Each
     * request appends an action name such as getNotificationsForUser directly to it, so the value
     * must end where that action's value begins.
     */
    private static String apiEndpoint = System.getProperty("service.apiEndpoint", "https://api.service.example/service.ashx?v=2&action=");
    private static String devApiEndpoint = "https://devapi.service.example/service.ashx?v=2&action=";

    /**
     * Number of getNotifications requests in flight. It is raised before the thread starts and
     * lowered in both branches of the callback; while it is non-zero, unforced getNotifications
     * calls do nothing.
     */
    private int requestRunning = 0;
    /**
     * Last list from getNotificationsForUser, setFavorite or setCollectionItems, or read back from
     * notifications.json after a failed fetch. It is null before any of these and after
     * clearCache; isFavorite and notifiyNotificationListeners read it.
     */
    public ArrayList<Notification> notifications = null;
    private String baseURL = apiEndpoint;
    /**
     * True from the start of checkLogin until its callback runs; meanwhile getNotifications
     * returns at once and listeners get no lists.
     */
    private boolean loggingIn = false;
    /**
     * Number of setUpdating(true) calls not yet matched by setUpdating(false). Each request that
     * raises it must lower it on every callback path, or the progress bars stay visible.
     */
    int updateCount = 0;

    /**
     * Receivers of every shared-list update; registerNotificationListener also puts each one in
     * updaters, so it shows the progress state too.
     */
    private ArrayList<INotificationResponse> listeners;
    private ArrayList<IUpdater> updaters;

    private Context app;

    protected Service(Context app) {
        this.app = app;
        this.listeners = new ArrayList<>();
        this.updaters = new ArrayList<>();
        // Picks baseURL from TESTING before any request can be built.
        setAPIEndPoint();
    }

    public void setAPIEndPoint() {
        if (TESTING) {
            baseURL = devApiEndpoint;
        } else {
            baseURL = apiEndpoint;
        }
    }

    /**
     * Undoes registerNotificationListener by removing the responder from both lists; a responder
     * that was never added leaves both lists unchanged.
     */
    public void removeNotificationListener(INotificationResponse responder) {
        this.listeners.remove(responder);
        removeUpdateListener(responder);
    }

    /**
     * Adding the same responder twice puts it in both lists twice, so it then gets every list and
     * progress change twice.
     */
    public void registerNotificationListener(INotificationResponse responder) {

        this.listeners.add(responder);
        registerUpdateListener(responder);
    }

    /**
     * Sends the shared list, which may be null, to each listener in registration order, but only
     * when no checkLogin is pending.
     */
    private void notifiyNotificationListeners() {
        if (!this.loggingIn) {
            for (INotificationResponse l : this.listeners) {
                l.gotNotifications(this.notifications);
            }
        }
    }

    public void removeUpdateListener(IUpdater updater) {
        this.updaters.remove(updater);
    }

    /**
     * Brings the new progress bar in line with requests already running; for example, with
     * updateCount at 2 a screen registering now shows its bar at once.
     */
    public void registerUpdateListener(IUpdater updater) {
        this.updaters.add(updater);
        if (this.updateCount == 0) {
            updater.progressBar().setVisibility(View.GONE);
        } else {
            updater.progressBar().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every true call shows all bars, but a false call hides them only when the count lands on
     * exactly zero. For example, two overlapping requests move the count 0→1→2→1, and the bars
     * stay visible until the second finishes at 1→0.
     */
    public void setUpdating(boolean update) {
        Log.w("ccm", "setUpdating:" + update + " updateCount:" + updateCount);
        if (update) {
            this.updateCount++;
            for (IUpdater l : updaters) {
                l.progressBar().setVisibility(View.VISIBLE);
            }
        } else {
            this.updateCount--;
            if (this.updateCount == 0) {
                for (IUpdater l : updaters) {
                    l.progressBar().setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * True whenever updateCount is not zero, that is while some counted request has not reported
     * back.
     */
    public boolean isUpdating() {
        if (this.updateCount == 0) {
            return false;
        }
        return true;
    }

    /**
     * Shows at most one network-error dialog per hour. It appears when Preferences holds no
     * failure time or the stored one is more than an hour old. For example, failures at 10:00,
     * 10:30 and 11:05 show the dialog at 10:00 and 11:05 only.
     */
    private void showNetworkError(Context context) {

        boolean showError = false;

        if (Preferences.getInstance(context).lastFaildRequest != null) {

            // The cutoff is now minus one hour; a stored time exactly at the cutoff does not count
            // as before it.
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.HOUR_OF_DAY, -1);

            if (Preferences.getInstance(context).lastFaildRequest.before(cal.getTime())) {
                showError = true;
            }
        } else {
            showError = true;
        }

        if (showError) {

            // The new failure time is stored before the dialog is built, so a dialog that fails to
            // show still starts the one-hour quiet period.
            Preferences.getInstance(context).lastFaildRequest = new Date();

            // Any exception while building or showing the dialog is dropped, so the callers' cache
            // fallback still runs.
            try {
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                dlgAlert.setMessage(context.getText(R.string.error_network_error));
                dlgAlert.setTitle(context.getText(R.string.error_title_network));
                dlgAlert.setPositiveButton("OK", null);
                dlgAlert.setCancelable(false);
                dlgAlert.create().show();
                dlgAlert.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            } catch (Exception e) {

            }
        }
    }

    /**
     * Unforced fetch: if a list is already held it is replayed to listeners instead of going to
     * the network.
     */
    public void getNotifications(Activity context) {
        this.getNotifications(false, context);
    }

    /**
     * Does nothing while checkLogin is pending, or while another fetch runs unless force is true.
     * On success the raw response overwrites notifications.json, lastUpdated is set and the parsed
     * list becomes the shared one. On failure the dialog may show and a non-empty cached file
     * replaces the shared list. Both paths lower requestRunning, end the progress count and notify
     * listeners.
     */
    public void getNotifications(boolean force, final Activity context) {

        // force lets clearCache start a fetch while one is already in flight; requestRunning then
        // goes from 1 to 2.
        if ((this.requestRunning == 0 || force) && !this.loggingIn) {

            // With force false and a list held, no request is made and updateCount is not touched.
            if (this.notifications != null && !force) {
                notifiyNotificationListeners();
            } else {

                setUpdating(true);

                RequestParams params = new RequestParams();
                params.put("userID", Integer.toString(Preferences.getInstance(app).getUserID()));

                // Raised before the thread starts, so a second unforced call made right away finds
                // the request running and returns.
                requestRunning = requestRunning + 1;

                Thread c = new Thread(new AsyncDownload(this.baseURL + "getNotificationsForUser", params) {
                    @Override
                    protected void onPostExecute(final String result, final ArrayList<Notification> notes) {
                        if (result != null && notes != null) {
                            Service.this.notifications = notes;

                            // cache result
                            FileCache fc = new FileCache();
                            fc.writeToCache(context, FileCache.getCacheFileName(context, "notifications.json"), result);

                            Preferences.getInstance(Service.this.app).lastUpdated = new Date();
                            Service.this.requestRunning = Service.this.requestRunning - 1;

                            setUpdating(false);

                            notifiyNotificationListeners();
                        } else {
                            // When the cache file is missing or empty, the shared list keeps its
                            // previous value, possibly null, and listeners get that.
                            showNetworkError(context);

                            FileCache fc = new FileCache();
                            String cf = fc.readCacheString(context, FileCache.getCacheFileName(context, "notifications.json"));

                            if (cf != null && !cf.equals("")) {
                                Service.this.notifications = Notification.arrayFromJSON(cf);
                            }

                            Service.this.requestRunning = Service.this.requestRunning - 1;

                            setUpdating(false);

                            notifiyNotificationListeners();
                        }
                        // Here the superclass hook runs last, after listeners are notified; the
                        // other request methods call it first.
                        super.onPostExecute(result, notes);
                    }
                });
                c.start();
            }
        }
    }

    /**
     * Drops the held list and forces a new fetch. While checkLogin is pending the fetch is skipped
     * and the list stays null.
     */
    public void clearCache(Activity context) {
        this.notifications = null;
        getNotifications(true, context);
    }

    /**
     * Fetches one category's video items for the given responder alone; the shared list and the
     * listeners are left untouched. Success caches the raw response as v<categoryID>.json
     * (category 12 gives v12.json). Failure reads that file back, and the responder gets null when
     * it is missing or empty.
     */
    public void getVideoNotifications(final int categoryID, final INotificationResponse responder, final Activity context) {

        setUpdating(true);

        RequestParams params = new RequestParams();
        params.put("userID", Integer.toString(Preferences.getInstance(app).getUserID()));
        params.put("categoryID", Integer.toString(categoryID));

        Thread c = new Thread(new AsyncDownload(this.baseURL + "getVideoItems", params) {
            @Override
            protected void onPostExecute(final String result, final ArrayList<Notification> notes) {

                super.onPostExecute(result, notes);

                if (result != null && notes != null) {
                    // cache result
                    FileCache fc = new FileCache();
                    fc.writeToCache(context, FileCache.getCacheFileName(context, "v" + Integer.toString(categoryID) + ".json"), result);

                    setUpdating(false);
                    if (responder != null) {
                        responder.gotNotifications(notes);
                    }
                } else {
                    showNetworkError(context);

                    FileCache fc = new FileCache();
                    String cf = fc.readCacheString(context, FileCache.getCacheFileName(context, "v" + Integer.toString(categoryID) + ".json"));

                    ArrayList<Notification> list = null;

                    if (cf != null && !cf.equals("")) {
                        list = Notification.arrayFromJSON(cf);
                    }

                    setUpdating(false);
                    if (responder != null) {
                        responder.gotNotifications(list);
                    }
                }
            }
        });
        c.start();
    }

    /**
     * Same success-or-cache pattern, keyed by both category and document type; category 3 with
     * type 7 uses pl3-7.json.
     */
    public void getProductLineNotifications(final int categoryID, final int docType, final INotificationResponse responder, final Activity context) {

        setUpdating(true);

        RequestParams params = new RequestParams();
        params.put("userID", Integer.toString(Preferences.getInstance(app).getUserID()));
        params.put("categoryID", Integer.toString(categoryID));
        params.put("documentType", Integer.toString(docType));

        Thread c = new Thread(new AsyncDownload(this.baseURL + "getProductLineItems", params) {
            @Override
            protected void onPostExecute(final String result, final ArrayList<Notification> notes) {

                super.onPostExecute(result, notes);

                if (result != null && notes != null) {

                    // cache result
                    FileCache fc = new FileCache();
                    fc.writeToCache(context, FileCache.getCacheFileName(context, "pl" + Integer.toString(categoryID) + "-" + Integer.toString(docType) + ".json"), result);

                    setUpdating(false);
                    if (responder != null) {
                        responder.gotNotifications(notes);
                    }
                } else {
                    showNetworkError(context);

                    FileCache fc = new FileCache();
                    // The file name must be built exactly as in the success branch, or the
                    // fallback never finds the cached response.
                    String cf = fc.readCacheString(context, FileCache.getCacheFileName(context, "pl" + Integer.toString(categoryID) + "-" + Integer.toString(docType) + ".json"));

                    ArrayList<Notification> list = null;

                    if (cf != null && !cf.equals("")) {
                        list = Notification.arrayFromJSON(cf);
                    }
                    setUpdating(false);
                    if (responder != null) {
                        responder.gotNotifications(list);
                    }
                }
            }
        });
        c.start();
    }

    /**
     * Same pattern for submittal items of one collection, cached as c<CollectionID>.json (c42.json
     * for ID 42).
     */
    public void getSubmittalNotifications(final int CollectionID,
                                          final INotificationResponse responder,
                                          final Activity context) {

        setUpdating(true);

        RequestParams params = new RequestParams();
        params.put("userID", Integer.toString(Preferences.getInstance(app).getUserID()));
        params.put("collectionID", Integer.toString(CollectionID));

        Thread c = new Thread(new AsyncDownload(this.baseURL + "getSubmittalItems", params) {
            @Override
            protected void onPostExecute(final String result, final ArrayList<Notification> notes) {

                super.onPostExecute(result, notes);

                if (result != null && notes != null) {
                    // cache result
                    FileCache fc = new FileCache();
                    fc.writeToCache(context, FileCache.getCacheFileName(context, "c" + Integer.toString(CollectionID) + ".json"), result);

                    setUpdating(false);
                    if (responder != null) {
                        responder.gotNotifications(notes);
                    }
                } else {
                    showNetworkError(context);

                    FileCache fc = new FileCache();
                    String cf = fc.readCacheString(context, FileCache.getCacheFileName(context, "c" + Integer.toString(CollectionID) + ".json"));

                    ArrayList<Notification> list = null;

                    if (cf != null && !cf.equals("")) {
                        list = Notification.arrayFromJSON(cf);
                    }
                    setUpdating(false);
                    if (responder != null) {
                        responder.gotNotifications(list);
                    }
                }
            }
        });
        c.start();
    }

    /**
     * Cache name is the bare ID, so collection 42 uses 42.json. It differs from the c-prefixed
     * submittal file for the same ID, so the two results never overwrite each other.
     */
    public void getCollectionNotifications(final int CollectionID, final INotificationResponse responder, final Activity context) {

        setUpdating(true);

        RequestParams params = new RequestParams();
        params.put("userID", Integer.toString(Preferences.getInstance(app).getUserID()));
        params.put("collectionID", Integer.toString(CollectionID));

        Thread c = new Thread(new AsyncDownload(this.baseURL + "getCollectionItems", params) {
            @Override
            protected void onPostExecute(final String result, final ArrayList<Notification> notes) {

                super.onPostExecute(result, notes);

                if (result != null && notes != null) {
                    // cache result
                    FileCache fc = new FileCache();
                    fc.writeToCache(context, FileCache.getCacheFileName(context, Integer.toString(CollectionID) + ".json"), result);

                    setUpdating(false);
                    if (responder != null) {
                        responder.gotNotifications(notes);
                    }
                } else {
                    showNetworkError(context);

                    FileCache fc = new FileCache();
                    String cf = fc.readCacheString(context, FileCache.getCacheFileName(context, Integer.toString(CollectionID) + ".json"));

                    ArrayList<Notification> list = null;

                    if (cf != null && !cf.equals("")) {
                        list = Notification.arrayFromJSON(cf);
                    }
                    setUpdating(false);
                    if (responder != null) {
                        responder.gotNotifications(list);
                    }
                }
            }
        });
        c.start();
    }

    /**
     * Sends the updates as JSON. On success the response replaces the shared list and lastUpdated,
     * and the responder gets it, but listeners are not notified and nothing is cached. On failure
     * the responder gets null, with no dialog or cache read. The progress count ends before either
     * branch.
     */
    public void setCollectionItems(final ArrayList<CollectionUpdate> list, final INotificationResponse responder) {

        setUpdating(true);

        RequestParams params = new RequestParams();
        params.put("userID", Integer.toString(Preferences.getInstance(app).getUserID()));
        params.put("list", CollectionUpdate.listToJSON(list));

        Thread c = new Thread(new AsyncDownload(this.baseURL + "setCollectionItems", params) {
            @Override
            protected void onPostExecute(final String result, final ArrayList<Notification> notes) {

                super.onPostExecute(result, notes);

                setUpdating(false);
                if (result != null && notes != null) {
                    Service.this.notifications = notes;

                    Preferences.getInstance(Service.this.app).lastUpdated = new Date();

                    if (responder != null) {
                        responder.gotNotifications(Service.this.notifications);
                    }
                } else {
                    if (responder != null) {
                        responder.gotNotifications(null);
                    }
                }
            }
        });
        c.start();

        // clear the related items of collection notifications; the shared list is null until a
        // fetch or a cache read fills it, and again after clearCache
        if (Service.this.notifications != null) for (Notification n : Service.this.notifications) {
            // Only collection-type entries lose their related items; entries of every other type
            // keep theirs.
            if (n.Type == Notification.Notification_Type.Notification_Type_Collection) {
                n.relatedItems = null;
            }
        }
    }

    /**
     * Sends the notification JSON and the add flag, passing true as the extra AsyncDownload
     * argument where the other calls pass false. On success the response replaces the shared list
     * and notifications.json, then the responder and all listeners get it. On failure only the
     * responder hears, with null, and there is no dialog or cache fallback.
     */
    public void setFavorite(final Notification n, final Boolean add, final INotificationResponse responder, final Activity context) {

        RequestParams params = new RequestParams();
        params.put("userID", Integer.toString(Preferences.getInstance(app).getUserID()));
        params.put("n", n.JSONString());
        params.put("add", Boolean.toString(add));

        setUpdating(true);
        Thread c = new Thread(new AsyncDownload(this.baseURL + "setFavorite", params, true) {
            @Override
            protected void onPostExecute(final String result, final ArrayList<Notification> notes) {

                super.onPostExecute(result, notes);

                if (result != null && notes != null) {
                    Service.this.notifications = notes;

                    // cache result
                    FileCache fc = new FileCache();
                    fc.writeToCache(context, FileCache.getCacheFileName(context, "notifications.json"), result);

                    Preferences.getInstance(Service.this.app).lastUpdated = new Date();

                    if (responder != null) {
                        responder.gotNotifications(Service.this.notifications);
                    }

                    setUpdating(false);
                    notifiyNotificationListeners();
                } else {
                    if (responder != null) {
                        responder.gotNotifications(null);
                    }
                    setUpdating(false);
                }
            }
        });
        c.start();
    }

    /**
     * share an article
     *
     * @param n
     */
    public void share(final Notification n, final IStringResponse responder) {

        RequestParams params = new RequestParams();
        params.put("userID", Integer.toString(Preferences.getInstance(app).getUserID()));
        params.put("n", n.JSONString());

        // The raw response string, or null, goes straight to the responder, with no progress
        // count, cache or dialog.
        Thread c = new Thread(new AsyncDownload(this.baseURL + "share", params, false) {
            @Override
            protected void onPostExecute(final String result, final ArrayList<Notification> notes) {

                super.onPostExecute(result, notes);

                if (responder != null) {
                    responder.gotResponse(result);
                }
            }
        });
        c.start();
    }

    /**
     * set a product line item as folowing / not following
     *
     * @param responder
     */
    public void setFollowing(final Notification n, final IStringResponse responder) {

        RequestParams params = new RequestParams();
        params.put("userID", Integer.toString(Preferences.getInstance(app).getUserID()));
        params.put("n", n.JSONString());

        // Same pass-through as share: the responder gets the raw response string or null.
        Thread c = new Thread(new AsyncDownload(this.baseURL + "setFollowing", params, false) {
            @Override
            protected void onPostExecute(final String result, final ArrayList<Notification> notes) {

                super.onPostExecute(result, notes);

                if (responder != null) {
                    responder.gotResponse(result);
                }
            }
        });
        c.start();
    }

    /**
     * check the users login status
     */
    public void checkLogin(final ILoginResponse responder) {

        // Set before the request so getNotifications and listener callbacks stay held back; the
        // callback clears it on both success and failure.
        this.loggingIn = true;

        RequestParams params = new RequestParams();
        // userID here comes from getRemember rather than getUserID, unlike every other request.
        params.put("userID", Integer.toString(Preferences.getInstance(app).getRemember()));

        final AsyncDownload download = new AsyncDownload(this.baseURL + "checkLogin", params, false) {
            @Override
            protected void onPostExecute(final String result, final ArrayList<Notification> notes) {

                super.onPostExecute(result, notes);

                Service.this.loggingIn = false;

                if (responder != null && result != null) {
                    responder.gotResponse(new LoginResponse(result));
                } else if (responder != null) {
                    responder.gotResponse(null);
                }
            }
        };

        Thread c = new Thread(download);
        c.start();
    }

    /**
     * Sends the credentials and push token. A non-null response is parsed into a LoginResponse,
     * otherwise the responder gets null; unlike checkLogin it leaves loggingIn alone.
     */
    public void login(final String userName, final String password, final String APNSToken, final ILoginResponse responder) {

        RequestParams params = new RequestParams();
        params.put("userName", userName);
        params.put("password", password);
        params.put("APNSToken", APNSToken);

        final AsyncDownload download = new AsyncDownload(this.baseURL + "login", params, false) {
            @Override
            protected void onPostExecute(final String result, final ArrayList<Notification> notes) {

                super.onPostExecute(result, notes);

                if (responder != null && result != null) {
                    responder.gotResponse(new LoginResponse(result));
                } else if (responder != null) {
                    responder.gotResponse(null);
                }
            }
        };

        Thread c = new Thread(download);
        c.start();
    }

    /**
     * set notifications for the current user
     *
     * @param APNSToken
     */
    public void enableNotifications(String APNSToken) {

        // The callback only runs the superclass hook, so the caller learns nothing of the outcome.
        RequestParams params = new RequestParams();
        params.put("userID", Integer.toString(Preferences.getInstance(app).getUserID()));
        params.put("APNSToken", APNSToken);

        final AsyncDownload download = new AsyncDownload(this.baseURL + "enableNotifications", params, false) {
            @Override
            protected void onPostExecute(final String result, final ArrayList<Notification> notes) {
                super.onPostExecute(result, notes);
            }
        };

        Thread c = new Thread(download);
        c.start();
    }

    public void disableNotifications(String APNSToken) {

        // Same fire-and-forget form as enableNotifications, using the disableNotifications action.
        RequestParams params = new RequestParams();
        params.put("userID", Integer.toString(Preferences.getInstance(app).getUserID()));
        params.put("APNSToken", APNSToken);

        final AsyncDownload download = new AsyncDownload(this.baseURL + "disableNotifications", params, false) {
            @Override
            protected void onPostExecute(final String result, final ArrayList<Notification> notes) {
                super.onPostExecute(result, notes);
            }
        };

        Thread c = new Thread(download);
        c.start();
    }

    /**
     * get the settings for the current user
     */
    public void getSettingsForUser(final ISettingsResponse responder) {

        RequestParams params = new RequestParams();
        params.put("userID", Integer.toString(Preferences.getInstance(app).getUserID()));

        final AsyncDownload download = new AsyncDownload(this.baseURL + "getSettingsForUser", params, false) {
            @Override
            protected void onPostExecute(final String result, final ArrayList<Notification> notes) {

                super.onPostExecute(result, notes);

                // A non-null response goes through SettingsResponse(String), which leaves fields
                // null when keys are missing; a null response reaches the responder as null.
                if (responder != null && result != null) {
                    responder.gotResponse(new SettingsResponse(result));
                } else if (responder != null) {
                    responder.gotResponse(null);
                }
            }
        };

        Thread c = new Thread(download);
        c.start();
    }

    /**
     * set the settings for the current user
     *
     * @param r
     */
    public void setSettingsForUser(SettingsResponse r) {

        RequestParams params = new RequestParams();
        params.put("userID", Integer.toString(Preferences.getInstance(app).getUserID()));
        // r must not be null, since its JSONString is sent as the r parameter; the response is
        // ignored.
        params.put("r", r.JSONString());

        final AsyncDownload download = new AsyncDownload(this.baseURL + "setSettingsForUser", params, false) {
            @Override
            protected void onPostExecute(final String result, final ArrayList<Notification> notes) {
                super.onPostExecute(result, notes);
            }
        };

        Thread c = new Thread(download);
        c.start();
    }


    /**
     * mark this notification as viewed by the current user
     *
     * @param n
     */
    public void setViewed(Notification n) {

        RequestParams params = new RequestParams();
        params.put("userID", Integer.toString(Preferences.getInstance(app).getUserID()));
        params.put("objectID", Integer.toString(n.ObjectID));
        params.put("ObjectTable", n.DataTable);
        // Updated is sent as whole seconds since the epoch, dropping the milliseconds, so
        // 1500000000123 becomes 1500000000; n.Updated must not be null.
        params.put("objectDate", "" + n.Updated.getTime() / 1000);

        final AsyncDownload download = new AsyncDownload(this.baseURL + "setViewed", params, false) {
            @Override
            protected void onPostExecute(final String result, final ArrayList<Notification> notes) {
                super.onPostExecute(result, notes);
            }
        };

        Thread c = new Thread(download);
        c.start();

    }

    /**
     * Every field is Base64-encoded with the default flags. getBytes uses the platform default
     * charset.
     */
    public void sendEmail(String to, String from, String subject, String body) {

        // Every field is encoded the same way, so the server must decode all four before use; a
        // null argument fails here, before any thread starts.
        RequestParams params = new RequestParams();
        params.put("to", Base64.encodeToString(to.getBytes(), Base64.DEFAULT));
        params.put("from", Base64.encodeToString(from.getBytes(), Base64.DEFAULT));
        params.put("subject", Base64.encodeToString(subject.getBytes(), Base64.DEFAULT));
        params.put("body", Base64.encodeToString(body.getBytes(), Base64.DEFAULT));

        final AsyncDownload download = new AsyncDownload(this.baseURL + "sendEmail", params, false) {
            @Override
            protected void onPostExecute(final String result, final ArrayList<Notification> notes) {
                super.onPostExecute(result, notes);
            }
        };

        Thread c = new Thread(download);
        c.start();
    }

    /**
     * Looks in the held list for a Favorite-type entry with the same DataTable and ObjectID. It
     * returns false when the list is null or empty, as before the first fetch or after clearCache,
     * and entries of other types never match.
     */
    public boolean isFavorite(Notification note) {

        if (this.notifications != null && !this.notifications.isEmpty()) {
            for (Notification n : this.notifications) {
                if (n.Type == Notification.Notification_Type.Notification_Type_Favorite) {
                    if (n.DataTable.equals(note.DataTable) && n.ObjectID == note.ObjectID){
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
