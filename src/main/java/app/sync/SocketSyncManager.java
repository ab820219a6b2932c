package app.sync;

import app.drive.DriveAuthManager;
import app.drive.SyncObserver;
import app.editor.ScriptEditor;
import app.editor.SettingsManager;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import serialization.FullSyncJson;
import serialization.JsonEntity;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import com.veltetor.mobile.comicbookscriptwriter.controller.database.DatabaseManager;
import com.veltetor.mobile.comicbookscriptwriter.controller.database.UserDatabaseObject;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton, created on the first getInstance call. Queued updates, the topic and the
 * socket survive across activities.
 */
public class SocketSyncManager implements SyncObserver {
    
    private static SocketSyncManager instance;
    private SocketSyncManager() {
        // Bound to the main looper, so connectRunnable and flushRunnable always run on the main
        // thread.
        handler = new Handler(Looper.getMainLooper());
    }
    public static SocketSyncManager getInstance() {
        if (instance == null) {
            instance = new SocketSyncManager();
        }
        return instance;
    }
    
    private final String subscribeEvent = "subscribeToTopic";
    private final String fileUpdateEvent = "fileUpdate";
    private final String fullSyncEvent = "requestFullSync";
    private final String unsubscribeEvent = "unsubscribeToTopic";
    private final String userUploadedEvent = "userUploaded";
    private final String timeKey = "time";
    private final String topicKey = "topic";
    
    private final int flushIntervalMs = 860;
    private final int retryDelayMs = 2000;
    
    private Socket socket;
    private long lastUploadTime = 0;
    private Handler handler = null;
    private String topic = "";
    private Activity activity;
    private boolean disconnected = false;
    private boolean paused = false;

    private List<JsonEntity> pendingUpdates = new ArrayList<>();
    
    private List<SyncListener> listeners = new ArrayList<>();
    
    public boolean hasTopic() {
        return !topic.isEmpty();
    }
    
    public void removeListener(SyncListener listener) {
        listeners.remove(listener);
    }
    
    public void pause() {
        if (socket == null) {
            return;
        }
        // With no socket, pause does nothing and paused stays false, so a later resume does not
        // reconnect.
        paused = true;
        disconnectSocket();
    }
    
    public void resume() {
        if (!paused) {
            return;
        }
        paused = false;
        connectSocket();

        // give it a little time to actually connect.
        handler.postDelayed(connectRunnable, 250);
    }
    
    /**
     * With no socket the topic is kept.
     */
    public void clearTopic() {
        if (socket == null) {
            return;
        }
        disconnectSocket();
        topic = "";
    }
    
    // this is used to announce to the sync group that the user has uploaded their data.
    @Override
    public void notifyUserUploaded() {
        // Not queued: an announcement made while offline or without a topic is lost.
        if (socket == null || !socket.connected() || topic.isEmpty()) {
            return;
        }
        
        JSONObject upload = new JSONObject();
        try {
            upload.put(topicKey, topic);
            upload.put(timeKey, ScriptEditor.getInstance().getCurrentTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        socket.emit(userUploadedEvent, upload);
    }

    public void enqueueUpdate(JsonEntity update) {
        // Dropped outright, not held, while there is no topic or no pro access.
        if (topic.isEmpty() || !hasProAccess()) {
            return;
        }
        
        // if a matching update is already queued, replace it with this one.
        int index = 0;
        // Keeps at most one queued entry per matches() group. The replacement takes the old slot,
        // so send order stays as first queued.
        while (index < pendingUpdates.size()) {
            JsonEntity pending = pendingUpdates.get(index);
            if (pending.matches(update)) {
                pendingUpdates.set(index, update);
                return;
            }
            index++;
        }
        
        pendingUpdates.add(update);
    }
    
    public void addListener(SyncListener listener) {
        listeners.add(listener);
    }
    
    /**
     * Pro access comes from the user's own account or from the sync ID owner's. No user means no
     * access.
     */
    public boolean hasProAccess() {
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        UserDatabaseObject user = databaseManager.getUserObject();
        
        if (user == null) {
            return false;
        }
        
        if (user.hasProAccount()) {
            return true;
        }

        return DatabaseManager.getInstance().isSyncIdOwnerHaveProAccount();
    }
    
    public void subscribe(String syncId, String fileId) {
        if (!hasProAccess()) {
            return;
        }
        
        if (syncId.isEmpty() || fileId.isEmpty()) {
            return;
        }
        
        // An open socket leaves its topic and drops its handlers first.
        disconnectSocket();
        connectSocket();
        // Topic is "syncId:fileId", e.g. "12:ab". It is set before connectRunnable runs, which uses it
        // to subscribe.
        topic = syncId + ":" + fileId;
        
        // give it a little time to actually connect.
        handler.postDelayed(connectRunnable, 250);
    }
    
    private Runnable flushRunnable = new Runnable() {
        @Override
        public void run() {
            flushPendingUpdates();
        }
    };
    
    private Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            // Retries every 2000 ms until connected. Event handlers are attached only here, once
            // per new socket. A server address that could not be parsed left no socket.
            if (socket == null) {
                return;
            }
            if (socket.connected()) {
                registerSocketListeners();
                
                // flush what is queued and start the periodic flushing.
                flushPendingUpdates();
                
                // only request a full sync after we have subscribed.
                socket.emit(subscribeEvent, topic);
                // Runs after the subscribe emit, so the request goes out on the topic just joined.
                sendFullSyncRequest();
            } else {
                handler.postDelayed(connectRunnable, retryDelayMs);
            }
        }
    };

    private void registerSocketListeners() {
        // when we receive a script update, process it, inform the listeners and request a full sync if it could not be processed.
        socket.on(fileUpdateEvent, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Needs setActivity before any connect; connectSocket also reads the activity.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject data = (JSONObject) args[0];
                        
                        // only process updates for the current topic.
                        if (!isCurrentTopic(data) || !hasProAccess()) {
                            return;
                        }
                        
                        boolean didProcess = new SyncProcessor().process(data);
                        
                        // inform the listeners that the script has been updated from the remote source.
                        for (SyncListener listener : listeners) {
                            listener.onDataChanged();
                        }
                        
                        if (!didProcess) {
                            sendFullSyncRequest();
                        }
                    }
                });
            }
        });
        
        // when we receive a full sync request, send out a full sync.
        socket.on(fullSyncEvent, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Handled on the main thread, like fileUpdate. The full sync goes out on the next
                // flush.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject data = (JSONObject) args[0];
                        
                        // only full sync updates for the current topic.
                        if (!isCurrentTopic(data) || !hasProAccess()) {
                            return;
                        }
                        
                        FullSyncJson syncJson = new FullSyncJson();
                        syncJson.serialize();
                        enqueueUpdate(syncJson);
                    }
                });
            }
        });
        
        // if we get this event, remember the reported upload time.
        socket.on(userUploadedEvent, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                JSONObject data = (JSONObject) args[0];
                
                // only handle uploads for the current topic.
                if (!isCurrentTopic(data)) {
                    return;
                }
                
                try {
                    // Overwritten by every report on the topic, even an older time. A missing or
                    // non-numeric time leaves it unchanged.
                    lastUploadTime = data.getLong(timeKey);
                } catch (JSONException e) {
                    return;
                }
            }
        });
        
        socket.on("connect_error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {}
        });
        
        // if we connect again after an unexpected disconnect, re-subscribe to the topic.
        socket.on("connect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (disconnected) {
                    disconnected = false;
                    
                    // re-subscribe to the topic, on the main thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            subscribeToCurrentTopic();
                        }
                    });
                }
            }
        });
        
        socket.on("disconnect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                String reason = (String) args[0];
                // These two reasons leave disconnected false, so a later connect does not
                // re-subscribe. Any other reason marks the drop as unexpected.
                if (reason.equals("io server disconnect") || reason.equals("io client disconnect")) {
                    // don't reconnect
                } else {
                    disconnected = true;
                }
            }
        });
    }
    
    private void flushPendingUpdates() {
        if (!pendingUpdates.isEmpty() && socket != null && socket.connected() && !topic.isEmpty() && hasProAccess()) {
            
            // send at most 28 updates per flush.
            int maxProcessed = 28;
            
            int processed = 0;
            // At most 28 per pass: 60 queued entries go out as 28, 28 and then 4, the last about
            // 1.7 s after the first. Entries are removed before the topic is added, so one whose
            // put fails is dropped, not retried.
            while (!pendingUpdates.isEmpty() && processed < maxProcessed) {
                JsonEntity update = pendingUpdates.get(0);
                pendingUpdates.remove(0);
                processed++;

                JSONObject message = update.toJson();
                try {
                    message.put(topicKey, topic);
                } catch (JSONException e) {
                    continue;
                }
                
                socket.emit(fileUpdateEvent, message);
            }
        }
        
        // Reschedules itself even when nothing was sent, so one call keeps a flush every 860 ms.
        // Each direct call starts another chain; removeCallbacks in disconnectSocket stops all of
        // them.
        handler.postDelayed(flushRunnable, flushIntervalMs);
    }
    
    private void sendFullSyncRequest() {

        // Queues our own full state and asks the other subscribers for theirs.
        FullSyncJson fullSync = new FullSyncJson();
        fullSync.serialize();
        enqueueUpdate(fullSync);

        JSONObject data = new JSONObject();
        try {
            data.put(topicKey, topic);
            socket.emit(fullSyncEvent, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // this is to re-subscribe to the current topic from a disconnect.
    private void subscribeToCurrentTopic() {
        if (!hasProAccess() || topic.isEmpty()) {
            return;
        }
        
        if (socket == null) {
            return;
        }
        
        // re-subscribe to the topic.
        socket.emit(subscribeEvent, topic);
        
        // send out a full sync and request one from the other subscribers.
        sendFullSyncRequest();
    }

    private boolean isCurrentTopic(JSONObject data) {
        // Shadows the field. A missing topic key leaves it null and the message is ignored.
        String topic = null;
        try {
            topic = data.getString(topicKey);
        } catch (JSONException ignored) {}

        // With no local topic, nothing counts as current.
        if (topic == null || this.topic.isEmpty()) {
            return false;
        }
        
        if (!topic.equals(this.topic)) {
            // we are not on the same page.
            return false;
        }

        return true;
    }
    
    public long getLastUploadTime() {
        return lastUploadTime;
    }
    
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private void connectSocket() {
        try {
            // Does nothing while a socket exists. The token is read only when creating one, so a
            // new token takes effect after disconnectSocket.
            if (socket == null) {
                String token = DriveAuthManager.getInstance().getFirebaseToken();
                IO.Options opts = IO.Options.builder()
                        .setTransports(new String[]{"websocket"})
                        .setAuth(Collections.singletonMap("token", token))
                        .build();
                
                boolean devServer = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                if (devServer) {
                    socket = IO.socket(SettingsManager.getInstance().getServerUrl(), opts);
                } else {
                    socket = IO.socket(SettingsManager.getInstance().getServerUrl(), opts);
                }
                socket.connect();
            }
        } catch (URISyntaxException e) {}
    }

    private void disconnectSocket() {
        if (socket == null) {
            // already disconnected or never attempted.
            return;
        }
        
        // Unsubscribe uses the current topic, so clearTopic must clear it only after this runs.
        if (socket.connected() && !topic.isEmpty()) {
            socket.emit(unsubscribeEvent, topic);
        }
        
        // ensure that any previous handlers are not running any more.
        handler.removeCallbacks(connectRunnable);
        handler.removeCallbacks(flushRunnable);
        
        // disconnect the socket.
        socket.off();
        socket.close();
        socket = null;
        
        // clear all pending updates (in case of a clean pause for instance.)
        pendingUpdates.clear();
    }

    public boolean isConnected() {
        return socket != null && socket.connected();
    }
}
