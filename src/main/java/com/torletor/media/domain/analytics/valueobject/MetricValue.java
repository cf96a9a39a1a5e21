/*
 * Immutable number tagged with a MetricType and validated on every construction: count types must
 * be non-negative, and percentage types must lie in 0 to 100, otherwise
 * BusinessRuleViolationException is thrown. Arithmetic methods return new instances through the
 * same constructor, so an out-of-range result throws instead of being returned. add, subtract,
 * compareTo and growth require matching types, while percentage and growth report their ratios as
 * ENGAGEMENT_RATE values. formatForDisplay, which toString also uses, renders percentages, compact
 * K/M/B figures or plain digits.
 */
package com.torletor.media.domain.analytics.valueobject;

import com.torletor.media.domain.shared.exception.BusinessRuleViolationException;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Record equality compares the BigDecimal with equals, which is scale-sensitive, so 2.0 and 2.00
 * differ there while isEqualTo treats them as equal.
 */
public record MetricValue(BigDecimal value, MetricType type) {

    public MetricValue {
        if (value == null) {
            throw new BusinessRuleViolationException("Metric value cannot be null");
        }

        if (type == null) {
            throw new BusinessRuleViolationException("Metric type cannot be null");
        }

        validateValueForType(value, type);
    }

    public static MetricValue of(long value, MetricType type) {
        return new MetricValue(BigDecimal.valueOf(value), type);
    }

    /**
     * BigDecimal.valueOf(double) goes through the double's shortest decimal string, so 0.1 becomes
     * 0.1 rather than its full binary expansion.
     */
    public static MetricValue of(double value, MetricType type) {
        return new MetricValue(BigDecimal.valueOf(value), type);
    }

    public static MetricValue of(BigDecimal value, MetricType type) {
        return new MetricValue(value, type);
    }

    public static MetricValue zero(MetricType type) {
        return new MetricValue(BigDecimal.ZERO, type);
    }

    public long asLong() {
        return value.longValue();
    }

    public double asDouble() {
        return value.doubleValue();
    }

    public BigDecimal asBigDecimal() {
        return value;
    }

    public boolean isZero() {
        return value.compareTo(BigDecimal.ZERO) == 0;
    }

    public boolean isPositive() {
        return value.compareTo(BigDecimal.ZERO) > 0;
    }

    public boolean isNegative() {
        return value.compareTo(BigDecimal.ZERO) < 0;
    }

    public MetricValue add(MetricValue other) {
        validateSameType(other);
        return new MetricValue(value.add(other.value), type);
    }

    public MetricValue subtract(MetricValue other) {
        validateSameType(other);
        return new MetricValue(value.subtract(other.value), type);
    }

    public MetricValue multiply(BigDecimal multiplier) {
        return new MetricValue(value.multiply(multiplier), type);
    }

    /**
     * Rounds to four decimal places with HALF_UP and keeps the type; e.g. 10 divided by 3 gives
     * 3.3333.
     */
    public MetricValue divide(BigDecimal divisor) {
        if (divisor.compareTo(BigDecimal.ZERO) == 0) {
            throw new BusinessRuleViolationException("Cannot divide by zero");
        }

        return new MetricValue(
                value.divide(divisor, 4, RoundingMode.HALF_UP),
                type
        );
    }

    /**
     * Share of total, rounded to two places. A zero total returns zero before the type check runs,
     * so matching types are enforced only for non-zero totals; e.g. 25 of 200 gives 2500 / 200 =
     * 12.50.
     */
    public MetricValue percentage(MetricValue total) {
        if (total.isZero()) {
            return MetricValue.zero(MetricType.ENGAGEMENT_RATE);
        }

        validateSameType(total);

        BigDecimal percentage = value.multiply(BigDecimal.valueOf(100))
                .divide(total.value, 2, RoundingMode.HALF_UP);

        return new MetricValue(percentage, MetricType.ENGAGEMENT_RATE);
    }

    public int compareTo(MetricValue other) {
        validateSameType(other);
        return value.compareTo(other.value);
    }

    public boolean isGreaterThan(MetricValue other) {
        return compareTo(other) > 0;
    }

    public boolean isLessThan(MetricValue other) {
        return compareTo(other) < 0;
    }

    public boolean isEqualTo(MetricValue other) {
        return compareTo(other) == 0;
    }

    /**
     * With a zero baseline it returns this unchanged, keeping its original type, rather than a
     * percentage.
     */
    public MetricValue growth(MetricValue previousValue) {
        validateSameType(previousValue);

        if (previousValue.isZero()) {
            return this;
        }

        BigDecimal growth = value.subtract(previousValue.value)
                .divide(previousValue.value, 4, RoundingMode.HALF_UP)
                .multiply(BigDecimal.valueOf(100));

        return new MetricValue(growth, MetricType.ENGAGEMENT_RATE);
    }

    /**
     * String.format uses the default locale, so the decimal separator follows the JVM's locale.
     * Values below 1000 print as plain digits.
     */
    public String formatForDisplay() {
        if (type.isPercentageMetric()) {
            return String.format("%.2f%%", value.doubleValue());
        }

        if (value.compareTo(BigDecimal.valueOf(1000)) >= 0) {
            return formatLargeNumber();
        }

        return value.toPlainString();
    }

    /**
     * Picks the largest unit the value reaches and keeps one decimal; e.g. 2,500,000 gives 2.5M
     * and 15,300 gives 15.3K.
     */
    private String formatLargeNumber() {
        double val = value.doubleValue();

        if (val >= 1_000_000_000) {
            return String.format("%.1fB", val / 1_000_000_000);
        } else if (val >= 1_000_000) {
            return String.format("%.1fM", val / 1_000_000);
        } else if (val >= 1_000) {
            return String.format("%.1fK", val / 1_000);
        }

        return value.toPlainString();
    }

    /**
     * Any arithmetic result that leaves its category's range, such as a count difference below
     * zero, throws here.
     */
    private void validateValueForType(BigDecimal value, MetricType type) {
        if (type.isCountMetric() && value.compareTo(BigDecimal.ZERO) < 0) {
            throw new BusinessRuleViolationException("Count metrics cannot be negative: " + type);
        }

        if (type.isPercentageMetric() && (value.compareTo(BigDecimal.ZERO) < 0 ||
                value.compareTo(BigDecimal.valueOf(100)) > 0)) {
            throw new BusinessRuleViolationException("Percentage metrics must be between 0 and 100: " + type);
        }
    }

    /**
     * A null argument fails with NullPointerException when other.type is read, before this message
     * is built.
     */
    private void validateSameType(MetricValue other) {
        if (!type.equals(other.type)) {
            throw new BusinessRuleViolationException(
                    "Cannot perform operation on different metric types: " + type + " and " + other.type
            );
        }
    }

    @Override
    public String toString() {
        return formatForDisplay();
    }
}
