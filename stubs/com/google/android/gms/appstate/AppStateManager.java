// Stand-in for Google Play services, written from how GooglePlayHelper calls it: not Google's code.
package com.google.android.gms.appstate;

import java.util.HashMap;
import java.util.Map;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

/**
 * Cloud save. One cloud, shared by every client (each client is a device of the signed-in player),
 * keeps each key's bytes with a version. A device writes only over the version it has seen;
 * otherwise its data stays its own unsynced copy, a conflict, until it resolves it.
 */
public final class AppStateManager {
	public static final String API = "AppStateManager.API";
	public static final String SCOPE_APP_STATE = "appstate";

	/**
	 * All state here is static and never cleared, so it lasts across tests in one run. Play
	 * services keeps it on its servers.
	 */
	private static final Map<Integer, byte[]> cloudData = new HashMap<>();
	private static final Map<Integer, Integer> cloudVersions = new HashMap<>();
	private static final Map<GoogleApiClient, Map<Integer, Integer>> seenVersions = new HashMap<>();
	private static final Map<GoogleApiClient, Map<Integer, byte[]>> unsyncedData = new HashMap<>();

	private AppStateManager() { }

	public static void update(GoogleApiClient client, int key, byte[] data) {
		// Writes at once. A device that has not loaded the cloud's current version keeps its data
		// as a conflict.
		if (seen(client).getOrDefault(key, 0) == version(key)) {
			write(client, key, data);
		} else {
			unsynced(client).put(key, data);
		}
	}

	public static PendingResult<StateResult> load(GoogleApiClient client, int key) {
		byte[] localData = unsynced(client).get(key);
		if (localData != null) {
			return new PendingResult<>(new StateResult(
					new StateConflictResult(localData, cloudData.get(key), String.valueOf(version(key))), null));
		}
		seen(client).put(key, version(key));
		return new PendingResult<>(new StateResult(null, new StateLoadedResult(cloudData.get(key))));
	}

	/** Settles a conflict when resolvedVersion is the cloud's current version; with a stale one it stays. */
	public static void resolve(GoogleApiClient client, int key, String resolvedVersion, byte[] resolvedData) {
		if (String.valueOf(version(key)).equals(resolvedVersion)) {
			write(client, key, resolvedData);
		}
	}

	private static void write(GoogleApiClient client, int key, byte[] data) {
		cloudData.put(key, data);
		cloudVersions.put(key, version(key) + 1);
		seen(client).put(key, version(key));
		unsynced(client).remove(key);
	}

	private static int version(int key) {
		return cloudVersions.getOrDefault(key, 0);
	}

	private static Map<Integer, Integer> seen(GoogleApiClient client) {
		return seenVersions.computeIfAbsent(client, c -> new HashMap<>());
	}

	private static Map<Integer, byte[]> unsynced(GoogleApiClient client) {
		return unsyncedData.computeIfAbsent(client, c -> new HashMap<>());
	}

	/** Either a conflict or the loaded data; the other is null. */
	public static final class StateResult {
		private final StateConflictResult conflictResult;
		private final StateLoadedResult loadedResult;

		StateResult(StateConflictResult conflictResult, StateLoadedResult loadedResult) {
			this.conflictResult = conflictResult;
			this.loadedResult = loadedResult;
		}

		public StateConflictResult getConflictResult() {
			return conflictResult;
		}

		public StateLoadedResult getLoadedResult() {
			return loadedResult;
		}
	}

	public static final class StateConflictResult {
		private final byte[] localData;
		private final byte[] serverData;
		private final String resolvedVersion;

		StateConflictResult(byte[] localData, byte[] serverData, String resolvedVersion) {
			this.localData = localData;
			this.serverData = serverData;
			this.resolvedVersion = resolvedVersion;
		}

		public byte[] getLocalData() {
			return localData;
		}

		public byte[] getServerData() {
			return serverData;
		}

		public String getResolvedVersion() {
			return resolvedVersion;
		}
	}

	public static final class StateLoadedResult {
		private final byte[] localData;

		StateLoadedResult(byte[] localData) {
			this.localData = localData;
		}

		public byte[] getLocalData() {
			return localData;
		}
	}
}
