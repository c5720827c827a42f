package config

/** The SDK's app-level settings; nothing is read from it yet. */
class AppConfig
