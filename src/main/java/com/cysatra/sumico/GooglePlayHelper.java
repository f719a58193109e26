/*
 * Wraps a Google Play Services client with Games and AppState access, and forwards cloud saves,
 * leaderboard scores and achievements to it. initialize must run first: it builds and connects the
 * client, and the connection callbacks report success or unrecoverable failure to the caller's
 * Handler as messages. A failure that has a resolution launches a resolution activity on the
 * stored Activity. Its outcome comes back through handleActivityResult, which the host Activity
 * must forward, and a successful outcome reconnects. Every other public call checks the connection
 * first and does nothing, or returns false, while disconnected.
 */
package com.cysatra.sumico;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;

/**
 * Registered as both the connection callback and the failure listener of the client it builds, so
 * one instance follows that client's connection lifecycle.
 */
public class GooglePlayHelper
	implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	
	/**
	 * Receives the outcome of cloudLoad asynchronously; at most one of these methods is called per
	 * load.
	 */
	public interface ICloudCallbacks {
		void onStateConflict(byte[] localData, byte[] serverData, String resolvedVersion);
		void onStateLoaded(byte[] localData);
	}

	private GoogleApiClient mClient;
	/**
	 * True while a resolution activity is pending, so repeated failures don't launch a second one.
	 * It is also left true after a failure with no resolution, which makes later failures only
	 * log.
	 */
	private boolean mResolvingError = false;
	private Activity activity;
	private Handler handler;
	

	/**
	 * Skips rebuilding when a client exists and is connected. Otherwise the activity and handler
	 * are replaced and a new client starts connecting, with the outcome arriving in onConnected or
	 * onConnectionFailed.
	 */
	public void initialize(Activity act, Handler handler) {
		if(mClient == null || !mClient.isConnected()) {
			activity = act;
			this.handler = handler;
			
	        // Create the Google API Client with access to Games and AppState
	        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity, this, this);
	        builder.addApi(Games.API).addApi(AppStateManager.API)
	               .addScope(Games.SCOPE_GAMES)
	               .addScope(AppStateManager.SCOPE_APP_STATE);
	        
	        mClient = builder.build();
	        mClient.connect();
		}
	}
	
	/**
	 * Request codes other than the one used by onConnectionFailed, including the leaderboard and
	 * achievement screens, are only logged here.
	 */
	public void handleActivityResult(int requestCode, int responseCode, Intent intent) {
		Log.i("PlayDev", "GooglePlayHelper: handleActivityResult " + requestCode + ": " + responseCode + " (ok is: " + Activity.RESULT_OK);
		
        switch (requestCode) {
            case 61454561: // resolution request started in onConnectionFailed
                // Cleared whether the user resolved or cancelled, so a later failure can start a
                // new resolution.
                mResolvingError = false;
                if (responseCode == Activity.RESULT_OK) {
                    // Make sure the app is not already connected or attempting to connect
                    if (!mClient.isConnecting() &&
                            !mClient.isConnected()) {
                        mClient.connect();
                    }
                } else {
                    // 10004: the app is misconfigured for Google Play Games
                    if (responseCode == 10004) {
                        print("Google Play Services not setup correctly..");
                    }
                    
                    // dispatchMessage runs the handler's handling immediately on the current
                    // thread instead of posting to its queue.
                    Message msg = Message.obtain(null, 187678);
                    handler.dispatchMessage(msg);
                }
                break;
        }
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i("PlayDev", "GooglePlayHelper: Connected to GooglePlay!");
		// Dispatched synchronously as well; this message code is sent only on a successful
		// connection.
		Message msg = Message.obtain(null, 915673);
        handler.dispatchMessage(msg);
	}

	@Override
	public void onConnectionSuspended(int code) { }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
		Log.i("PlayDev", "GooglePlayHelper: onConnectionFailed: " + result.toString());
    	if (!mResolvingError) {
			if (result.hasResolution()) {
				try {
					Log.i("PlayDev", "GooglePlayHelper: startResolutionForResult");
					// Set before launching, so a failure that arrives while the resolution screen
					// is open is ignored.
					mResolvingError = true;
					result.startResolutionForResult(activity, 61454561);
				} catch (IntentSender.SendIntentException e) {
					// There was an error with the resolution intent. Try again.
					mClient.connect();
				}
			} else {
				// Sends the same message code as a cancelled resolution in handleActivityResult,
				// so the handler sees both the same way.
				Message msg = Message.obtain(null, 187678);
				handler.dispatchMessage(msg);
				
				print("Failed to connect to Google Play Services: " + result);
				// No retry follows; until a resolution result clears the flag, later failures are
				// logged and nothing else.
				mResolvingError = true;
			}
        }
    }
    
    public boolean cloudUpdate(int key, byte[] data) {
    	if(mClient == null || !mClient.isConnected()) return false;

    	// The result of the update is not observed, so true only means the request was issued
    	// while connected.
    	AppStateManager.update(mClient, key, data);
    	return true;
    }
    
    public boolean cloudLoad(int key, final ICloudCallbacks callbacks) {
    	if(mClient == null || !mClient.isConnected() || callbacks == null) return false;

    	// The callback runs after cloudLoad has already returned true. Loaded data takes
    	// precedence, and if the result holds neither part, no callback fires.
    	AppStateManager.load(mClient, key).setResultCallback(new ResultCallback<AppStateManager.StateResult>() {
			@Override
			public void onResult(AppStateManager.StateResult result) {
				AppStateManager.StateConflictResult conflictResult = result.getConflictResult();
				AppStateManager.StateLoadedResult loadedResult = result.getLoadedResult();

				if (loadedResult != null) {
					callbacks.onStateLoaded(loadedResult.getLocalData());
				} else if (conflictResult != null) {
					callbacks.onStateConflict(conflictResult.getLocalData(), conflictResult.getServerData(), conflictResult.getResolvedVersion());
				}
			}
    	});
    	
    	return true;
    }
    
    public boolean cloudResolve(int key, String resolveDeviceId, byte[] resolvedData) {
    	if(mClient == null || !mClient.isConnected()) return false;

    	// As with cloudUpdate, the outcome of the resolve is not observed.
    	AppStateManager.resolve(mClient, key, resolveDeviceId, resolvedData);
    	return true;
    }
	
	/**
	 * Submits score to the specified leaderboardId; non-positive scores are ignored
	 */
	public void submitScore(String leaderboardId, int score) {
		if(score <= 0) return;
		// A score submitted while disconnected is dropped, not queued.
		if(mClient == null || !mClient.isConnected()) return;
		
		Games.Leaderboards.submitScore(mClient, leaderboardId, score);
	}
	
	public void startLeaderboardsIntent() {
		if(mClient == null || !mClient.isConnected()) {
			Log.i("PlayDev", "GooglePlayHelper: Not connected to Google Play :(");
			return;
		}
		
		// The result returns to the Activity with request code 73377, which handleActivityResult
		// does not act on.
		activity.startActivityForResult(
			Games.Leaderboards.getAllLeaderboardsIntent(mClient),
			73377
		);
    }
	
	public void startLeaderboardsIntent2(String leaderboardId) {
		if(mClient == null || !mClient.isConnected()) {
			Log.i("PlayDev", "GooglePlayHelper: Not connected to Google Play :(");
			return;
		}
		
		// Uses the same request code as the all-leaderboards screen, so the two results can't be
		// told apart.
		activity.startActivityForResult(
			Games.Leaderboards.getLeaderboardIntent(mClient, leaderboardId),
			73377
		);		
	}
	
	public void unlock(String achievementId) {
		if(mClient == null || !mClient.isConnected()) return;
		Games.Achievements.unlock(mClient, achievementId);
	}
	
	public void setSteps(String achievementId, int steps) {
		// Zero or negative step counts are dropped before the connection is even checked.
		if(steps <= 0) return;
		if(mClient == null || !mClient.isConnected()) return;
		Games.Achievements.setSteps(mClient, achievementId, steps);
	}
	
	public void startAchievementsIntent() {
		if(mClient == null || !mClient.isConnected()) {
			Log.i("PlayDev", "GooglePlayHelper: Not connected to Google Play :(");
			return;
		}
		
		activity.startActivityForResult(
			Games.Achievements.getAchievementsIntent(mClient),
			74477
		);
	}
	
	
	/**
	 * Returns false before initialize and while the client is still connecting.
	 */
	public boolean isConnected() {
		return mClient != null && mClient.isConnected();
	}
	
	
	
    /**
     * The toast needs the Activity as its context, so without one the message is only logged.
     */
    private void print(String message) {
    	if(activity != null)
    		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    	Log.i("PlayDev", "GooglePlayHelper: " + message);
    }

}
