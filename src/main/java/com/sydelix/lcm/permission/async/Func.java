package com.sydelix.lcm.permission.async;

/**
 * Maps one value to another; AsyncJob.flatMap uses it to chain jobs.
 */
public interface Func<T, R> {
    R call(T t);
}
