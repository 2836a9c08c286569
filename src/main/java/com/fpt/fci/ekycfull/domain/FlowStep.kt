package com.fpt.fci.ekycfull.domain

/**
 * The steps of the flow, in capture order.
 */
enum class FlowStep {
    /**
     * Names matter: a step's camera file is named after step.name.
     */
    Init,
    Front,
    Back,
    NFC,
    Selfie,
    VideoCheckLive
}
