package unnamed;

/** When the translation model may be downloaded. */
public record DownloadRequirements(boolean wifiOnly) {}
