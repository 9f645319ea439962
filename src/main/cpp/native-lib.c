/* native-lib: TencentWrapper loads this library when it is first used. No Java code calls a
   native method, so it holds no functions. */
