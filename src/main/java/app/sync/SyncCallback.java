/*
 * Single-method callback interface signalling completion with no arguments.
 */
package app.sync;

public interface SyncCallback
{
	void onComplete();
}
