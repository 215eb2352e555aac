package dk.tv2.vejret.ad;

/**
 * to start and end ad 
 *
 */
public interface IAdLoaderNotifyer {
	/**
	 * Called when the ad animation begins; adAnimationEnded closes it.
	 */
	public void adAnimationStarted();
	public void adAnimationEnded();
}
