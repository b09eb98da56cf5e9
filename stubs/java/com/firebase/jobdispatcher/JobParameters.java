/*
 * Stand-in for Firebase JobDispatcher's JobParameters: wraps the parameters of Android's own
 * JobScheduler so that the JobService stand-in can hand them back to it.
 */
package com.firebase.jobdispatcher;

public class JobParameters {
    final android.app.job.JobParameters params;

    JobParameters(android.app.job.JobParameters params) {
        this.params = params;
    }
}
