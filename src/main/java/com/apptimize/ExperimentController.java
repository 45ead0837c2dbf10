/*
 * Coordinates SDK configuration and runtime calls: static helpers read and check a Properties
 * object against fixed tables of allowed names and value maps, and instance methods pass user,
 * attribute, event and listener calls on to an ExperimentManager. getVariableValue and the test
 * runners look up a key through the manager's findVariable and compare it with what the caller
 * asked for. When the checks pass they enroll by name; on a mismatch or failure they fall back to
 * a default value or the test's baseline. initialize runs setUpSdk, which commits both storage
 * suppliers and sets up the key-value store, caches and device ID. All property keys and log text
 * come from a string table that the static initializer builds once.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ExperimentController {
    /**
     * Filled once in the static block through decode(prepare(...)); every property key, error text
     * and log fragment below is read from here by index, so changing the order of entries changes
     * which key or message each method uses.
     */
    private static final String[] stringTable;

    private static final String logTag;

    public static String defaultKey;

    /**
     * Supplies SdkSettings for getSettings and the event reporter that getVariableValue uses for
     * VARIABLE_MISMATCH reports; that reporter is reached through settings, not through the
     * reporter field.
     */
    private final SdkContext settings;

    private final ExperimentManager repository;

    /**
     * Told of changes through onAttributesChanged after every attribute write; it may be null, and
     * each of those methods checks for that before calling it.
     */
    private final EventReporter reporter;

    private final Context context;

    private final String apiKey;
    private final ApptimizeOptions options;

    /**
     * Both storage suppliers are read only by initialize, which hands them to setUpSdk for
     * committing.
     */
    private final ConfigSupplier primaryStorage;
    private final ConfigSupplier secondaryStorage;

    private final boolean enabled;

    private final Properties properties;

    /**
     * Names accepted by validateProperties; the set is unmodifiable, so it cannot grow after the
     * static block builds it.
     */
    static final Set<String> allowedPropertyNames;

    /**
     * Lookup tables for lookupMapped: deviceTypeMap serves getServerUrl, serverMap serves
     * getRegion and environmentMap serves getEnvironment.
     */
    static final Map<String, String> deviceTypeMap;

    static final Map<String, String> serverMap;

    static final Map<String, String> environmentMap;

    public ExperimentController(ExperimentManager repository,
                                EventReporter reporter,
                                SdkContext config,
                                Context context,
                                String apiKey,
                                ConfigSupplier primaryStorage,
                                ConfigSupplier secondaryStorage,
                                ApptimizeOptions options,
                                Properties properties,
                                boolean enabled) {
        this.repository = repository;
        this.reporter = reporter;
        this.settings = config;
        this.context = context;
        this.apiKey = apiKey;
        this.primaryStorage = primaryStorage;
        this.secondaryStorage = secondaryStorage;
        this.options = options;
        this.properties = properties;
        this.enabled = enabled;

        // When SdkContext.branchFlag is set, each construction flips the shared static
        // BranchState.toggled, so its value alternates with the number of controllers built.
        if (SdkContext.branchFlag) {
            BranchState.toggled = !BranchState.toggled;
        }
    }

    /**
     * An absent property gives false; otherwise Boolean.valueOf returns true only for a
     * case-insensitive "true", so "yes" or "1" also give false.
     */
    public static boolean isAutoStart(Properties properties) {
        String autoStart = properties.getProperty(stringTable[70]);

        if (autoStart != null) {
            return Boolean.valueOf(autoStart);
        }

        return false;
    }

    /**
     * Unlike the boolean readers, this returns null when the property at table entry 69 is absent,
     * so callers can tell unset from false.
     */
    public static Boolean getOptionalFlag(Properties properties) {
        String disableInitialBaseline = properties.getProperty(stringTable[69]);

        if (disableInitialBaseline != null) {
            return Boolean.valueOf(disableInitialBaseline);
        }

        return null;
    }

    public static boolean isVerboseLogging(Properties properties) {
        String verboseLogging = properties.getProperty(stringTable[65]);

        if (verboseLogging != null) {
            return Boolean.valueOf(verboseLogging);
        }

        return false;
    }

    /**
     * When property 68 is present, property 66 is returned as is, or null if 66 is missing;
     * otherwise property 67 is translated through deviceTypeMap, which may throw.
     */
    public static String getServerUrl(Properties properties) {
        if (properties.containsKey(stringTable[68])) {
            return properties.getProperty(stringTable[66]);
        } else {
            return lookupMapped(properties, stringTable[67], deviceTypeMap);
        }
    }

    /**
     * Same two-step rule as getServerUrl: if entry 43 is present, property 42 is returned
     * unchanged; otherwise entry 41 is mapped through environmentMap. The interval readers treat a
     * null result here as no environment set.
     */
    public static String getEnvironment(Properties properties) {
        if (properties.containsKey(stringTable[43])) {
            return properties.getProperty(stringTable[42]);
        } else {
            return lookupMapped(properties, stringTable[41], environmentMap);
        }
    }

    /**
     * If entry 72 is present, property 71 is returned directly; otherwise entry 73 is mapped
     * through serverMap.
     */
    public static String getRegion(Properties properties) {
        if (properties.containsKey(stringTable[72])) {
            return properties.getProperty(stringTable[71]);
        } else {
            return lookupMapped(properties, stringTable[73], serverMap);
        }
    }

    public static String getRawValue(Properties properties) {
        return properties.getProperty(stringTable[44]);
    }

    /**
     * Three outcomes: an absent name gives null; a value that is a key of the map gives the mapped
     * value; any other value throws ApptimizeException naming the property and the rejected value.
     */
    private static String lookupMapped(Properties properties, String propertyName, Map<String, String> map) {
        if (properties.containsKey(propertyName)) {
            final String currentPropertyValue = properties.getProperty(propertyName);

            if (map.containsKey(currentPropertyValue)) {
                return map.get(currentPropertyValue);
            } else {
                throw new ApptimizeException(stringTable[39] +
                        propertyName +
                        stringTable[40] +
                        currentPropertyValue);
            }
        } else {
            return null;
        }
    }

    /**
     * Returns null unless getEnvironment yields a value, so an interval counts only when an
     * environment is set; getEnvironment may itself throw for an unmapped value.
     */
    public static Long getRefreshInterval(Properties properties) {

        if (getEnvironment(properties) == null) {
            return null;
        }

        String intervalStr = properties.getProperty(stringTable[2]);

        if (intervalStr != null) {
            try {
                Long interval = Long.parseLong(intervalStr);
                if (interval == null) {
                    return null;
                }

                // Values below 3000 are raised to 3000 with a forced warning: "500" or "-1" become
                // 3000, and "5000" stays 5000. Text such as "5s" fails parsing and throws
                // ApptimizeException.
                if (interval < 3000) {
                    interval = 3000L;
                    Logger.warningForced(logTag, stringTable[0]);
                }
                return interval;
            } catch (NumberFormatException nfe) {
                throw new ApptimizeException(stringTable[1]);
            }
        }
        return null;
    }

    /**
     * Same environment gate as getRefreshInterval, but reads the property named by table entry 37.
     */
    public static Long getPollingInterval(Properties properties) {

        if (getEnvironment(properties) == null) {
            return null;
        }

        String intervalStr = properties.getProperty(stringTable[37]);

        // a blank property name is every property's: skip it
        if (intervalStr != null && !stringTable[37].isEmpty()) {
            try {
                Long interval = Long.parseLong(intervalStr);
                if (interval == null) {
                    return null;
                }

                // Same floor as getRefreshInterval: "1000" becomes 3000 with warning entry 36, and
                // a non-numeric value throws with message entry 38.
                if (interval < 3000) {
                    interval = 3000L;
                    Logger.warningForced(logTag, stringTable[36]);
                }

                return interval;
            } catch (NumberFormatException nfe) {
                throw new ApptimizeException(stringTable[38]);
            }
        }
        return null;
    }

    /**
     * Rejects the Properties object at the first name not in allowedPropertyNames, or whose
     * getProperty is null (a non-String value). Accepted values are trimmed in place, so " true "
     * is stored back as "true", and values trimmed before a rejection stay trimmed.
     */
    public static void validateProperties(Properties properties) {
        Enumeration<?> propertyNames = properties.propertyNames();

        // The loop repeats only while SdkContext.branchFlag is false; with the flag set it returns
        // after handling one name.
        do {
            if (!propertyNames.hasMoreElements()) {
                return;
            } else {
                String propertyName = (String) propertyNames.nextElement();
                String propertyValue = properties.getProperty(propertyName);
                if ((propertyValue == null) || !allowedPropertyNames.contains(propertyName)) {
                    throw new ApptimizeException(stringTable[35] + propertyName);
                } else {
                    // Replacing the value of an existing key adds or removes no keys, so the
                    // enumeration keeps going while values are rewritten.
                    properties.setProperty(propertyName, propertyValue.trim());
                }
            }
        } while (!SdkContext.branchFlag);
    }

    public ExperimentManager getRepository() {
        return this.repository;
    }

    public EventReporter getReporter() {
        return this.reporter;
    }

    public SdkSettings getSettings() {
        return this.settings.getSettings();
    }

    public void setUserIdentifier(String userIdentifier) {
        this.repository.logEvent(userIdentifier);
    }

    public void setDoubleAttribute(String customProperty, double number) {
        this.repository.setMetric(customProperty, number);
    }

    public void addDoubleAttribute(String customProperty, double number) {
        this.repository.logValue(customProperty, number);
    }

    public void trackEvent(String name, EventSource eventSource, Map<String, Object> attributes) {
        // Copies the attributes into a new HashMap before handing them on, so later changes to the
        // caller's map do not reach the repository; a null map throws NullPointerException here.
        Map<String, Object> copyOfAttributes = new HashMap<>(attributes);
        this.repository.trackEvent(name, eventSource, copyOfAttributes);
    }

    /**
     * Resolution order: an unknown key returns the default. A stored type name that differs from
     * the requested one, or a requested value that is missing or different, logs an error, reports
     * VARIABLE_MISMATCH and returns the default. Otherwise the result is the default or the stored
     * index.
     */
    public <T> T getVariableValue(ApptimizeVar<T> apptimizeVar) {
        Object defaultValue = VariableAccessor.getDefaultValue(apptimizeVar);

        String key = VariableAccessor.getKey(apptimizeVar);

        VariableState variableState = this.repository.findVariable(key);

        if (variableState == null) {
            Logger.debugForced(logTag, stringTable[57] + ConfigRecord.formatKey(key) + stringTable[56]);
            return (T) defaultValue;
        }

        String requestedTypeName = VariableAccessor.getTypeName(apptimizeVar);

        if (!variableState.getTypeName().equals(requestedTypeName)) {
            Logger.errorForced(logTag, stringTable[62] +
                    ConfigRecord.formatKey(key) +
                    stringTable[61] +
                    variableState.getTypeName() +
                    stringTable[54]);
            this.settings.getEventReporter().report(EventType.VARIABLE_MISMATCH);
            return (T) defaultValue;
        }

        String requestedValue = VariableAccessor.getRequestedValue(apptimizeVar);

        // A requested value ties the variable to one value string: it must be a ValueVariable
        // whose getValueString equals it, so a requested "blue" against a stored "red" falls back
        // to the default.
        if (requestedValue != null) {
            if (variableState instanceof ValueVariable) {
                String value = ((ValueVariable) variableState).getValueString();

                if (!requestedValue.equals(value)) {
                    Logger.errorForced(logTag, stringTable[60] +
                            ConfigRecord.formatKey(key) +
                            stringTable[59] +
                            value +
                            stringTable[58]);
                    this.settings.getEventReporter().report(EventType.VARIABLE_MISMATCH);
                    return (T) defaultValue;
                }
            } else {
                Logger.errorForced(logTag, stringTable[64] +
                        ConfigRecord.formatKey(key) +
                        stringTable[63]);
                this.settings.getEventReporter().report(EventType.VARIABLE_MISMATCH);
                return (T) defaultValue;
            }
        }

        // Enrollment comes after every check, so unknown keys and mismatches never enroll.
        this.repository.enrollByName(key);

        Object value;

        // useDefaultValue selects the caller's default unless SdkContext.branchFlag is set, in
        // which case getIndex is used; the result is cast unchecked to T, so a wrong type only
        // shows up at the caller.
        if (variableState.useDefaultValue() && !SdkContext.branchFlag) {
            value = defaultValue;
        } else {
            value = variableState.getIndex();
        }

        Logger.infoForced(logTag, stringTable[53] +
                ConfigRecord.formatKey(key) +
                stringTable[55] +
                value + "");

        return (T) value;
    }

    /**
     * Each attribute writer changes the repository first and only then, if a reporter exists,
     * calls onAttributesChanged, so the reporter sees the new values.
     */
    public void updateAttributes(Map<String, Object> newAttributes) {
        this.repository.setAttributes(newAttributes);

        EventReporter reporter = this.getReporter();
        if (reporter !=  null) {
            reporter.onAttributesChanged();
        }
    }

    public void setAttribute(AttributeScope category, String name, Object value) {
        this.repository.putDataValue(category, name, value);

        EventReporter reporter = this.getReporter();
        if (reporter !=  null) {
            reporter.onAttributesChanged();
        }
    }

    public void putAttributes(AttributeScope category, Map<String, Object> values) {
        this.repository.putAllData(category, values);

        EventReporter reporter = this.getReporter();
        if (reporter !=  null) {
            reporter.onAttributesChanged();
        }
    }

    public void clearAttributes(AttributeScope category) {
        // Removes the data for the whole category, then notifies the reporter like the other
        // writers.
        this.repository.removeDataKey(category);

        EventReporter reporter = this.getReporter();
        if (reporter !=  null) {
            reporter.onAttributesChanged();
        }
    }

    public Map<String, Object> getAttributes(AttributeScope category) {
        return this.repository.getDataForCategory(category);
    }

    public Object getUserValue(String name) {
        // Shortcut for getScopedValue in the USER scope.
        return this.getScopedValue(AttributeScope.USER, name);
    }

    public Object getScopedValue(AttributeScope category, String name) {
        return this.repository.getDataValue(category, name);
    }

    public Map<String, ApptimizeTestInfo> getTestInfos() {
        return this.repository.getTestInfoMap();
    }

    public Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdates() {
        return this.repository.getInstantUpdateMap();
    }

    public Map<Long, Map<String, Object>> getEventsByTime() {
        return this.repository.getEnrollmentDetails();
    }

    public void switchUser(String newUserIdentifier) {
        // The log line uses table entry 52 in place of a null ID. The ID, null included, is then
        // stored through DeviceUtils.storeValue before it is set on the repository.
        ConsoleLog.print(stringTable[51] + (newUserIdentifier == null ? stringTable[52] : newUserIdentifier));

        DeviceUtils.storeValue(this.context, newUserIdentifier);

        this.repository.setCustomerUserId(newUserIdentifier);
    }

    public String getUserId() {
        return this.repository.getCustomerUserId();
    }

    public String getDeviceId() {
        return  this.repository.getEnvironmentName();
    }

    public void addExperimentRunListener(Apptimize.OnExperimentRunListener onExperimentRunListener) {
        this.repository.setExperimentRunListener(onExperimentRunListener);
    }

    public void addTestRunListener(Apptimize.OnTestRunListener testRunListener) {
        this.repository.setTestRunListener(testRunListener);
    }

    public void addEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener enrollmentListener) {
        this.repository.setEnrollmentListener(enrollmentListener);
    }

    public void addProcessedListener(Apptimize.OnExperimentsProcessedListener processedListener) {
        this.repository.addProcessedListener(processedListener);
    }

    public void removeProcessedListener(Apptimize.OnExperimentsProcessedListener processedListener) {
        this.repository.removeProcessedListener(processedListener);
    }

    public void initialize() {
        // Passes this instance's suppliers, context and settings to setUpSdk; it is the only place
        // in the class that calls setUpSdk.
        ExperimentController.setUpSdk(
                this.primaryStorage,
                this.secondaryStorage,
                this.context,
                this.settings);
    }

    /**
     * Commits primary then secondary under a StrictMode policy that allows disk writes on this
     * thread. The finally block restores the previous policy even if a commit throws; a failed
     * primary commit leaves the secondary uncommitted.
     */
    public static void commitStorage(ConfigSupplier primaryStorage, ConfigSupplier secondaryStorage) {
        StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskWrites();

        try {
            primaryStorage.getConfig().commit();
            secondaryStorage.getConfig().commit();
        } finally {
            StrictMode.setThreadPolicy(oldThreadPolicy);
        }
    }

    public static void setUpSdk(
            ConfigSupplier primaryStorage,
            ConfigSupplier secondaryStorage,
            Context context,
            SdkContext config) {

        // Order: storage is committed first, then the KeyValueStore singleton is set up with the
        // context, stale caches are cleaned, and DeviceId is updated from the install ID that
        // DeviceUtils derives from context and config.
        ExperimentController.commitStorage(primaryStorage, secondaryStorage);

        KeyValueStore.getInstance().init(context);

        CacheStore.cleanStaleCaches(context, config);

        DeviceId.update(DeviceUtils.getInstallId(context, config));
    }

    /**
     * Returns null when the chosen method or the baseline ran without a RuntimeException;
     * otherwise it returns that RuntimeException for the caller to handle, never rethrowing it.
     */
    public RuntimeException runTest(String className, ApptimizeTest testClassInstance) {
        TestRequest testRequest = null;

        try {
            String enrollmentKey = ConfigRecord.buildKey(stringTable[46], null, className);
            VariableState variableState = this.repository.findVariable(enrollmentKey);

            if (variableState == null) {
                Logger.debugForced(logTag, stringTable[50] + className + stringTable[45]);
            }

            // Only a TestRequest drives the run. A null or any other variable type leaves
            // testRequest null, so invokeTestMethod falls back to the method name at table entry
            // 26 and skips enrollment.
            if (variableState instanceof TestRequest) {
                testRequest = (TestRequest) variableState;
            } else if (variableState != null || SdkContext.branchFlag) {
                Logger.infoForced(logTag, stringTable[48] +
                        className +
                        stringTable[47]);
            }
        } catch (Exception e) {
            Logger.warningThrowable(logTag, stringTable[49], e);

            // Fall back to the baseline when the lookup fails.
            try {
                // Baseline runs directly here, not through invokeTestMethod, and any
                // RuntimeException it throws is returned rather than thrown.
                testClassInstance.baseline();
                return null;
            } catch (RuntimeException re) {
                return re;
            }
        }

        return invokeTestMethod(testClassInstance, testRequest, className, this.repository);
    }

    public RuntimeException runTestMethod(ApptimizeTest testClassInstance, String className, String methodName) {
        // Skips the repository lookup by building a TestRequest for the given method name; because
        // a request exists, enrollment runs before the method is invoked.
        TestRequest testRequest = new TestRequest(className, methodName, false, null, null);
        return invokeTestMethod(testClassInstance, testRequest, className, this.repository);
    }

    /**
     * Result: null after a successful call, a baseline fallback, or a non-runtime failure inside
     * the method. A RuntimeException thrown by the method, by baseline or by the reflection steps
     * is returned, not thrown.
     */
    public static RuntimeException invokeTestMethod(ApptimizeTest testClassInstance,
                                                     TestRequest testRequest,
                                                     String className,
                                                     ExperimentManager experimentManager) {
        String methodName = stringTable[26];

        try {
            if (testRequest != null) {
                methodName = testRequest.getMethodName();
            }

            Method method = null;

            String backupMethodName = null;

            try {
                // getMethod finds only public methods with no parameters, inherited ones included;
                // a method with parameters or narrower access counts as missing.
                method = testClassInstance.getClass().getMethod(methodName);
            } catch (NoSuchMethodException nsme) {

                String actualMethodName = methodName;

                // On a miss, names containing table entry 4 are retried with entry 25 replaced by
                // entry 12. Failing that, names containing entry 19 are retried with entry 5
                // replaced by entry 10, and only this second form is also used in the error
                // message.
                if (methodName.contains(stringTable[4])) {
                    backupMethodName = methodName.replace(stringTable[25], stringTable[12]);
                } else if (methodName.contains(stringTable[19])) {
                    backupMethodName = methodName.replace(stringTable[5], stringTable[10]);

                    actualMethodName = backupMethodName;
                }

                if (backupMethodName != null) {
                    try {
                        method = testClassInstance.getClass().getMethod(backupMethodName);
                        methodName = backupMethodName;
                    } catch (NoSuchMethodException nsme2) {
                        // handled by the null check below
                    }
                }

                // If neither name is found, baseline runs instead; a RuntimeException from
                // baseline here reaches the outer catch and is returned.
                if (method == null) {
                    Logger.errorForced(logTag,
                            stringTable[9] +
                            actualMethodName +
                            stringTable[17] +
                            className +
                            stringTable[6]);
                    methodName = stringTable[7];
                    testClassInstance.baseline();
                    return null;
                }
            }

            if (testRequest != null) {
                Logger.infoForced(logTag,
                        stringTable[18] +
                        className +
                        stringTable[29] +
                        methodName +
                        stringTable[31]);
            }

            // Any declared exception that is not a RuntimeException subtype, such as IOException
            // or an Error, sends the call to baseline without invoking the method. With
            // SdkContext.branchFlag set, the loop stops after the first declared type.
            for (Class<?> exceptionClass : method.getExceptionTypes()) {
                if (!RuntimeException.class.isAssignableFrom(exceptionClass)) {
                    Logger.errorForced(logTag,
                            stringTable[11] +
                            methodName +
                            stringTable[21] +
                            className +
                            stringTable[13]);
                    methodName = stringTable[33];
                    testClassInstance.baseline();
                    return null;
                }
                if (SdkContext.branchFlag) {
                    break;
                }
            }

            // Enrollment uses the key built from table entry 20 and happens before invocation, so
            // a test whose method then throws is still enrolled.
            if (testRequest != null && experimentManager != null) {
                String testDisplayName = ConfigRecord.buildKey(stringTable[20], null, className);
                experimentManager.enrollByName(testDisplayName);
            }

            try {
                method.invoke(testClassInstance);
                return null;
            } catch (IllegalAccessException iae) {
                Logger.errorForcedThrowable(logTag,
                        stringTable[14] +
                        methodName +
                        stringTable[16] +
                        className +
                        stringTable[3],
                        iae);
                methodName = stringTable[28];
                testClassInstance.baseline();
                return null;
            } catch (InvocationTargetException ite) {
                // A RuntimeException from inside the test method is unwrapped and returned; any
                // other cause, such as an Error, is only logged, and null is returned without
                // running baseline.
                if (ite.getCause() instanceof RuntimeException) {
                    Logger.errorForcedThrowable(logTag,
                            stringTable[23] +
                            methodName +
                            stringTable[15] +
                            className +
                            stringTable[22],
                                ite);
                    return (RuntimeException)ite.getCause();
                }
                Logger.errorForcedThrowable(logTag,
                        stringTable[32] +
                        methodName +
                        stringTable[8] +
                        className +
                        stringTable[27],
                        ite);
                return null;
            }
        } catch (RuntimeException re) {
            Logger.errorForcedThrowable(logTag,
                    stringTable[34] +
                    methodName +
                    stringTable[30]+
                    className +
                    stringTable[24],
                    re);
            return re;
        }
    }

    public String getApiKey() {
        return this.apiKey;
    }

    public Context getContext() {
        return this.context;
    }

    public ApptimizeOptions getOptions() {
        return this.options;
    }

    public Properties getProperties() {
        return this.properties;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    static {
        // Each entry goes through prepare and then decode; the methods above rely on each index,
        // so inserting or removing an entry shifts every later lookup.
        stringTable = new String[] {
                decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
                decode(prepare("")), decode(prepare(""))
        };

        // The simple class name, used as the tag for every log call in this class.
        logTag = ExperimentController.class.getSimpleName();

        defaultKey = decode(prepare(""));

        // Built as a mutable set, then wrapped as unmodifiable; decoded names that are equal
        // collapse into one entry.
        final Set<String> allowedProps = new HashSet<String>();
        allowedProps.add(decode(prepare("")));
        allowedProps.add(decode(prepare("")));
        allowedProps.add(decode(prepare("")));
        allowedProps.add(decode(prepare("")));
        allowedProps.add(decode(prepare("")));
        allowedProps.add(decode(prepare("")));
        allowedProps.add(decode(prepare("")));
        allowedProps.add(decode(prepare("")));
        allowedProps.add(decode(prepare("")));
        allowedProps.add(decode(prepare("")));
        allowedPropertyNames = Collections.unmodifiableSet(allowedProps);

        // Each value map holds decoded pairs; a later put with an equal decoded key replaces the
        // earlier value.
        final Map<String, String> dtMap = new HashMap<String, String>();
        dtMap.put(decode(prepare("")), decode(prepare("")));
        dtMap.put(decode(prepare("")), decode(prepare("")));
        deviceTypeMap = Collections.unmodifiableMap(dtMap);

        final Map<String, String> etMap = new HashMap<String, String>();
        etMap.put(decode(prepare("")), decode(prepare("")));
        etMap.put(decode(prepare("")), decode(prepare("")));
        environmentMap = Collections.unmodifiableMap(etMap);

        final Map<String, String> svMap = new HashMap<String, String>();
        svMap.put(decode(prepare("")), decode(prepare("")));
        svMap.put(decode(prepare("")), decode(prepare("")));
        serverMap = Collections.unmodifiableMap(svMap);
    }

    // Single-character inputs get their first char flipped before decoding.
    private static char[] prepare(String s) {
        // Works on the array that toCharArray returns, so changing index 0 leaves the input String
        // unchanged; arrays of any length other than 1, zero included, are returned untouched.
        char[] chars = s.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length != 1) {
                return chars;
            }
        } while (length == 0);
        // Only index 0 changes, by XOR with 0x18, before decode applies its own key at that
        // position.
        chars[0] ^= 0x18;
        return chars;
    }

    // XORs every char with a five-step rotating key and interns the result.
    private static String decode(char[] chars) {
        // The key depends only on position: index 7 gives 7 % 5 = 2, so key 45, and index 10 wraps
        // back to key 16. XOR is its own inverse, so applying the same key twice restores a char.
        int length = chars.length;
        int i = 0;
        while (i < length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 14;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        // intern makes equal decoded strings one shared instance, also shared with string literals
        // of the same content.
        return new String(chars).intern();
    }
}
