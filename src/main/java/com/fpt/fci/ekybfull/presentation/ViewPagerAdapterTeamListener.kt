package com.fpt.fci.ekybfull.presentation

/**
 * Listener handed to ResultListAdapter; the adapter calls nothing on it.
 */
interface ViewPagerAdapterTeamListener
