/*
 * Process-wide holder of the latest water temperatures. beginLoad starts a LoadWaterTempsTask
 * whose onPostExecute passes the array to finishLoad, and callers then read the array or look up
 * one station by geoname id; loading stays true from beginLoad until that callback runs.
 */
package dk.tv2.vejret.model.watertemp;

public final class WaterTempManager {
	
	private boolean loading;
	private static WaterTempManager _sharedManager = null;

	public static WaterTempManager sharedManager() {
		if (_sharedManager == null) {
			_sharedManager = new WaterTempManager();
		}
		return _sharedManager;
	}
	
	private WaterTempManager() {
		loading = false;
	}
	
	private WaterTemp[] _waterTemps;

	public void beginLoad() {
		loading = true;
		new LoadWaterTempsTask() {
			
			@Override
			protected void onPostExecute(WaterTemp[] result) {
				finishLoad(result);
			}
		}.execute(0);
	}
	
	private void finishLoad(WaterTemp[] result) {
		// Replaces any earlier array even when the result is null, so a failed load clears the
		// previous data.
		_waterTemps = result;
		loading = false;
	}
	
	public boolean isLoading() {
		return loading;
	}

	public WaterTemp[] getWaterTemps() {
		return _waterTemps;
	}
	
	/**
	 * Linear search for the first match; returns null when nothing is loaded or no id matches.
	 */
	public WaterTemp getWaterTempForGeonameId(int geonameId) {
		WaterTemp wt = null;
		if (_waterTemps != null) {
			for (WaterTemp _wt : _waterTemps) {
				if (_wt.getGeonameId() == geonameId) {
					wt = _wt;
					break;
				}
			}
		}
		return wt;
	}
}
