/*
 * Download service that adds nothing and inherits all of its behaviour from DownloadService.
 */
package com.fendetra.dreamiris.service;

import com.melnefen.newad.core.service.DownloadService;

public class MyService extends DownloadService {


}
