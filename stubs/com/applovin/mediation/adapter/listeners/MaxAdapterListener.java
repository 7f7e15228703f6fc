// Stand-in for the AppLovin MAX mediation-adapter API: the common super-interface of the adapter
// listeners MAX hands to an adapter (com.applovin.mediation.adapter.listeners.MaxAdapterListener).
package com.applovin.mediation.adapter.listeners;

public interface MaxAdapterListener {
}
