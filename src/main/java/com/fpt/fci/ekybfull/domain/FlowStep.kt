/*
 * Lists the flow stages in declared order, from Init to VideoCheckLive.
 */
package com.fpt.fci.ekybfull.domain

  enum class FlowStep(){
      Init,
      Front,
      Back,
      Scan,
      NFC,
      Selfie,
      VideoCheckLive
}
