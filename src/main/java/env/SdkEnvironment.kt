/*
 * Backend environments; SdkInit stores the chosen one under "merchantSdkEnv".
 */
package env

enum class SdkEnvironment { RELEASE, SANDBOX, STAGE, STAGE_SIMULATOR }
