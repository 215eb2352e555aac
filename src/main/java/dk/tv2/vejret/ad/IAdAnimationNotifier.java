/*
 * Callback interface through which an ad animation reports each tick's fraction.
 */
package dk.tv2.vejret.ad;

public interface IAdAnimationNotifier {
	public void adAnimationTick(float fraction);

}
