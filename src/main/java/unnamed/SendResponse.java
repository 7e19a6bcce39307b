package unnamed;

import java.net.URL;

/** What the backend answered to one upload: its status, where it redirects, and how long to wait. */
public record SendResponse(int status, URL redirect, long nextRequestWaitMillis) {}
